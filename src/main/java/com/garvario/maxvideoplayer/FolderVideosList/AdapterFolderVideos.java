/*
 * Binds each ModelVideos in the list it was given to a card showing the title, the size with the
 * duration, and a thumbnail, and opens Activity_Player when a card is tapped. The lists are the
 * activity's own objects, so its additions and notify calls drive what is shown here.
 * modelAllContentList has to stay in the same order as modelVideosList, because the tapped
 * position is sent together with that id list.
 */
package com.garvario.maxvideoplayer.FolderVideosList;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garvario.maxvideoplayer.Activity_Player;
import com.garvario.maxvideoplayer.R;
import com.garvario.maxvideoplayer.VideosList.ModelVideos;

import java.util.ArrayList;

public class AdapterFolderVideos extends RecyclerView.Adapter<AdapterFolderVideos.MyViewHolder> {

    public ArrayList<ModelVideos> modelVideosList = new ArrayList<>();
    public ArrayList<Integer> modelAllContentList = new ArrayList<>();
    private Context context;
    RecyclerView recyclerView;
    /**
     * Resource id read from the theme's iconPlaceholder attribute, or 0 when the theme does not
     * set it; it is shown while Glide loads a thumbnail.
     */
    int placeholderResId;

    public AdapterFolderVideos(ArrayList<ModelVideos> modelVideosList, ArrayList<Integer> modelAllContentList, Context context, RecyclerView recyclerView) {
        this.context = context;
        this.modelVideosList = modelVideosList;
        this.modelAllContentList = modelAllContentList;
        this.recyclerView = recyclerView;

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{R.attr.iconPlaceholder});
        placeholderResId = typedArray.getResourceId(0, 0);
        typedArray.recycle();

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_foldervideos, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        ModelVideos modelVideos = modelVideosList.get(position);
        holder.tv_title.setText(modelVideos.getTitle());
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time rather than captured at bind time, so it
                // stays correct after rows are inserted above. NO_POSITION, for a row being
                // removed or not yet laid out, opens nothing.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    Intent intent = new Intent(view.getContext(),
                            Activity_Player.class);
                    intent.putExtra("video", pos);
                    // The player receives the whole id list plus the index into it, not just one
                    // id.
                    intent.putIntegerArrayListExtra("array", modelAllContentList);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    view.getContext().startActivity(intent);
                }

            }
        });
        // Shows text such as 1.5 MB | 00:03:20, using the strings the activity built.
        holder.tv_sizedur.setText(modelVideos.getSize() + " | " + modelVideos.getDuration());

        // An empty path means no thumbnail file, so the bitmap held on the model is shown, which
        // may be null. A load that an earlier binding of this row started is cancelled first.
        if (modelVideos.getBmpPath().equals("")) {
            Glide.clear(holder.imageView);
            holder.imageView.setImageBitmap(modelVideos.getBmp());
        } else {
            // RESULT caches the decoded and resized image, so a row bound again can skip decoding
            // the source file.
            Glide.with(context).load(modelVideos.getBmpPath()).placeholder(placeholderResId).diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.imageView);
        }


    }


    @Override
    public int getItemCount() {
        // Reads the shared list, so the count follows the activity's changes once it notifies.
        return modelVideosList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView tv_title;
        TextView tv_sizedur;
        CardView cardView;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imgView_thumb);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_sizedur = itemView.findViewById(R.id.tv_sizedur);
            cardView = itemView.findViewById(R.id.cardView_itemFolderVideos);

        }
    }
}
