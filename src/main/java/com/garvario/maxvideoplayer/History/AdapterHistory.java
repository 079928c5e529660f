/*
 * Shows watch-history entries in a RecyclerView, one card per ModelHistory with its title and a
 * Glide-loaded thumbnail. The constructor resolves the theme's placeholder drawable once and
 * creates one Glide request manager that every bind reuses. Tapping a card opens Activity_Player
 * with the tapped row's index and the separate integer list passed to the constructor. Both lists
 * are held by reference, shared with the caller rather than copied here.
 */
package com.garvario.maxvideoplayer.History;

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
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garvario.maxvideoplayer.Activity_Player;
import com.garvario.maxvideoplayer.R;

import java.util.ArrayList;

public class AdapterHistory extends RecyclerView.Adapter<AdapterHistory.MyViewHolder> {
    private Context context;
    /**
     * Sent unchanged to the player as the "array" extra; the adapter never reads its contents.
     */
    ArrayList<Integer> modelAllContentList = new ArrayList<>();
    public ArrayList<ModelHistory> modelHistoryList = new ArrayList<>();
    RecyclerView recyclerView;
    RequestManager glide;
    int placeholderResId;


    public AdapterHistory(
            ArrayList<ModelHistory> _modelHistoryList,
            ArrayList<Integer> _modelAllContentList,
            Context _context,
            RecyclerView _recyclerView) {
        context = _context;
        modelHistoryList = _modelHistoryList;
        modelAllContentList = _modelAllContentList;
        recyclerView = _recyclerView;
        glide = Glide.with(context);

        //attrs
        final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                new int[]{R.attr.iconPlaceholder});
        placeholderResId = styledAttributes.getResourceId(0, 0);
        styledAttributes.recycle();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imgView;
        TextView tv_title;
        CardView cardView;

        public MyViewHolder(View view) {
            super(view);
            imgView = view.findViewById(R.id.imgView_thumb);
            tv_title = view.findViewById(R.id.tv_title);
            cardView = view.findViewById(R.id.cardView_itemHistory);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_history, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, int i) {

        final ModelHistory modelHistory = modelHistoryList.get(i);

        myViewHolder.tv_title.setText(modelHistory.getTitle());

        myViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time instead of capturing i, since rows can shift
                // after binding. NO_POSITION means the holder is no longer tied to an item, so the
                // click is ignored.
                final int pos = myViewHolder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION)
                    return;

                Intent intent = new Intent(v.getContext(), Activity_Player.class);
                intent.putExtra("video", pos);
                intent.putIntegerArrayListExtra("array", modelAllContentList);
                // With SINGLE_TOP, a player already at the top of the task receives the intent
                // through onNewIntent rather than a second instance being created.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                v.getContext().startActivity(intent);
            }
        });

        // RESULT caches only the transformed image on disk, not the source file.
        glide.load(modelHistory.getThumb())
                .placeholder(placeholderResId)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(myViewHolder.imgView);
    }

    @Override
    public int getItemCount() {
        return modelHistoryList.size();
    }

}
