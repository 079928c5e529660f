/*
 * Binds a list of folder entries to RecyclerView rows and opens a folder's video screen when its
 * card is tapped. Each row shows the folder name, an item count and four thumbnail images. The
 * constructor resolves a placeholder drawable from the theme once, and onBindViewHolder reuses it
 * for all four Glide loads of every row. MyViewHolder looks up the row's views once per inflated
 * layout, so binding only sets values. The caller's list is held by reference, so changes to it
 * reach the screen only after the adapter is notified.
 */
package com.garvario.maxvideoplayer.FoldersList;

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
import com.garvario.maxvideoplayer.FolderVideosList.Activity_FolderVideos;
import com.garvario.maxvideoplayer.R;

import java.util.ArrayList;

public class AdapterFolders extends RecyclerView.Adapter<AdapterFolders.MyViewHolder> {

    /**
     * The empty initial list is always replaced by the constructor argument. getItemCount and
     * onBindViewHolder read whatever list this field holds at the time of the call.
     */
    public ArrayList<ModelFolders> modelFoldersList=new ArrayList<>();
    private Context context;
    RecyclerView recyclerView;
    /**
     * Drawable resource id taken from the theme's iconPlaceholder attribute, or 0 when the theme
     * does not define it. Every thumbnail load shares it.
     */
    int placeholderResId ;

    public AdapterFolders(ArrayList<ModelFolders> modelFoldersList, Context context, RecyclerView recyclerView) {
        this.context=context;
        this.modelFoldersList = modelFoldersList;
        this.recyclerView = recyclerView;
        // The attribute is resolved against the given context's theme, so the placeholder follows
        // that theme. Recycling the TypedArray right after reading is required once it is no
        // longer used.
        TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(new int[]{R.attr.iconPlaceholder});
        placeholderResId = styledAttrs.getResourceId(0, 0); // returns 0 if icon not found
        styledAttrs.recycle();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the row take layout params from the
        // RecyclerView while leaving attachment to the RecyclerView itself.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_folders,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Captured as final so the click listener below opens the folder that was bound to this
        // holder.
        final ModelFolders modelFolders= modelFoldersList.get(position);

        holder.tv_title.setText(modelFolders.getName());
        // A total of 12 shows as "12 items".
        holder.tv_total.setText(modelFolders.getTotal()+" items");

        // Glide shows the themed placeholder until the image arrives. DiskCacheStrategy.RESULT
        // keeps the transformed result in the disk cache, so rebinding a recycled row does not
        // decode the source again.
        Glide.with(context).load(modelFolders.getBmp1()).placeholder(placeholderResId).diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.imgView1);
        Glide.with(context).load(modelFolders.getBmp2()).placeholder(placeholderResId).diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.imgView2);
        Glide.with(context).load(modelFolders.getBmp3()).placeholder(placeholderResId).diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.imgView3);
        Glide.with(context).load(modelFolders.getBmp4()).placeholder(placeholderResId).diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.imgView4);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the holder has no adapter position, for example during the
                // animation that removes its item.
                if(holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                {
                Intent intent=new Intent(v.getContext(), Activity_FolderVideos.class);
                // These two string keys pass the folder to Activity_FolderVideos, so renaming
                // either one also means changing the side that reads it.
                intent.putExtra("folderPath",modelFolders.getPath());
                intent.putExtra("folderName",modelFolders.getName());
                // If Activity_FolderVideos is already at the top of the task, the intent goes to
                // that instance instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                v.getContext().startActivity(intent);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return modelFoldersList.size();
    }

    /**
     * Holds the row's views so that each bind skips findViewById. The ids must exist in
     * row_folders or the fields stay null.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{

        TextView tv_title,tv_total;
        ImageView imgView1,imgView2,imgView3,imgView4;
        CardView cardView;

        public MyViewHolder(View itemView) {
            super(itemView);
            imgView1=itemView.findViewById(R.id.imgView_thumb1);
            imgView2=itemView.findViewById(R.id.imgView_thumb2);
            imgView3=itemView.findViewById(R.id.imgView_thumb3);
            imgView4=itemView.findViewById(R.id.imgView_thumb4);
            tv_title=itemView.findViewById(R.id.tv_title);
            tv_total=itemView.findViewById(R.id.tv_noOfItems);
            cardView=itemView.findViewById(R.id.cardView_itemFolder);

        }
    }
}
