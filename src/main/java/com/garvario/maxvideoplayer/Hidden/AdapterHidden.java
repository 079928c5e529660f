/*
 * Binds ModelHidden rows into row_videos cards and loads each thumbnail by path through Glide,
 * with a placeholder taken from the theme. The caller passes two parallel lists. A tap plays the
 * tapped position with the id list as the playlist. select toggles entries in selectedItems while
 * the support ActionMode is active; its callbacks set actionMode and multiSelect. Unhide deletes
 * each selected id from the database, removes the same index from both lists and asks
 * Fragment_Hidden to show its empty layout once nothing remains. onDestroyActionMode clears the
 * selection and redraws so the check marks go away.
 */
package com.garvario.maxvideoplayer.Hidden;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garvario.maxvideoplayer.Activity_Player;
import com.garvario.maxvideoplayer.Fragment_Hidden;
import com.garvario.maxvideoplayer.Helper.DatabaseClass;
import com.garvario.maxvideoplayer.R;

import java.util.ArrayList;

/**
 * Hidden list with a contextual multi-select mode, as in AdapterVideos. A long press starts an
 * ActionMode whose one action, Unhide, removes the selected videos from the hidden table.
 */
public class AdapterHidden extends RecyclerView.Adapter<AdapterHidden.MyViewHolder> {
    private Context context;
    public ArrayList<ModelHidden> modelHiddenList = new ArrayList<>();
    /**
     * Ids of the hidden videos. It is sent whole to Activity_Player, and the "video" extra indexes
     * into it.
     */
    public ArrayList<Integer> modelAllContentList = new ArrayList<>();
    RecyclerView recyclerView;
    DatabaseClass database;
    RequestManager glide;
    Fragment_Hidden fragment_hidden;
    /**
     * Drawable shown until Glide finishes; it is resolved from the theme's iconPlaceholder
     * attribute and is 0 if the theme lacks it.
     */
    int placeholderResId;

    /**
     * True only between onCreateActionMode and onDestroyActionMode; it decides whether a tap
     * selects or plays.
     */
    private boolean multiSelect = false;
    private ArrayList<ModelHidden> selectedItems = new ArrayList<>();
    ActionMode actionMode;

    public AdapterHidden(
            ArrayList<ModelHidden> _modelHiddenList,
            ArrayList<Integer> _modelAllContentList,
            Context _context,
            RecyclerView _recyclerView, Fragment_Hidden _fragment_hidden) {
        context = _context;
        modelHiddenList = _modelHiddenList;
        modelAllContentList = _modelAllContentList;
        recyclerView = _recyclerView;
        database = new DatabaseClass(_context);
        fragment_hidden = _fragment_hidden;
        glide = Glide.with(context);

        // The TypedArray must be recycled once the id has been read.
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(new int[]{R.attr.iconPlaceholder});
        placeholderResId = styledAttributes.getResourceId(0, 0);
        styledAttributes.recycle();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView, imgView_check;
        TextView tv_title, tv_resolution, tv_duration;
        CardView cardView;

        public MyViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imgView_thumb);
            tv_title = view.findViewById(R.id.tv_title);
            tv_resolution = view.findViewById(R.id.tv_resolution);
            tv_duration = view.findViewById(R.id.tv_duration);
            cardView = view.findViewById(R.id.cardView_itemVideo);
            imgView_check = view.findViewById(R.id.imgView_check);
        }

        /**
         * Toggles the row at pos and shows selected/total in the title. Removing the last selected
         * item finishes the action mode.
         */
        public void select(int pos) {
            ModelHidden video = modelHiddenList.get(pos);
            if (selectedItems.contains(video)) {
                selectedItems.remove(video);
                imgView_check.setVisibility(View.GONE);
                if (selectedItems.size() == 0) {
                    // Finishing the mode runs onDestroyActionMode, which clears the selection and
                    // rebinds. The return skips setting a title on a mode that has ended.
                    actionMode.finish();
                    return;
                }
            } else {
                selectedItems.add(video);
                imgView_check.setVisibility(View.VISIBLE);
            }
            // Example: 2 of 5 rows selected gives the title "2/5".
            actionMode.setTitle(selectedItems.size() + "/" + modelHiddenList.size());
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_videos, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int i) {
        // The position is read from the holder rather than from i.
        ModelHidden currentVid = modelHiddenList.get(holder.getAdapterPosition());

        holder.tv_title.setText(currentVid.getTitle());
        holder.tv_duration.setText(currentVid.getDuration());
        holder.tv_resolution.setText(currentVid.getSize());
        glide.load(currentVid.getBmpPath())
                .placeholder(placeholderResId)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(holder.imageView);
        // Views are recycled, so the check mark is set on every bind from selectedItems rather
        // than left from an earlier row.
        holder.imgView_check.setVisibility(selectedItems.contains(currentVid) ? View.VISIBLE : View.GONE);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                // NO_POSITION means the row is being removed or the layout is pending, so the
                // click is ignored.
                if (pos == RecyclerView.NO_POSITION)
                    return;

                if (multiSelect) {
                    holder.select(pos);
                } else {
                    Intent intent = new Intent(v.getContext(), Activity_Player.class);
                    // The player starts at this index within the id list passed next, so the rows
                    // and the ids must stay in the same order.
                    intent.putExtra("video", pos);
                    intent.putIntegerArrayListExtra("array", modelAllContentList);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    v.getContext().startActivity(intent);
                }
            }
        });

        holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION)
                    return false;

                // Only the first long press starts a mode. onCreateActionMode sets actionMode and
                // multiSelect, which select then uses; the cast requires the card's context to be
                // an AppCompatActivity.
                if (!multiSelect) {
                    ((AppCompatActivity) v.getContext()).startSupportActionMode(actionModeCallbacks);
                }
                holder.select(pos);
                return true;
            }
        });
    }

    private ActionMode.Callback actionModeCallbacks = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            actionMode = mode;
            multiSelect = true;
            selectedItems.clear();
            mode.getMenuInflater().inflate(R.menu.frag_hidden_item_options, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.options_unhide) {
                // The id list stays parallel to the model list, so both lose the same index.
                for (ModelHidden video : selectedItems) {
                    database.deleteAHiddenData(video.getId());
                    int index = modelHiddenList.indexOf(video);
                    modelHiddenList.remove(index);
                    modelAllContentList.remove(index);
                }
                // Rows were removed at several positions, so the whole list is redrawn.
                notifyDataSetChanged();
                if (modelHiddenList.size() == 0) {
                    fragment_hidden.showNullLayout();
                }
            }
            // The mode ends after any action item, which runs onDestroyActionMode and resets the
            // selection.
            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // This runs however the mode ends, including from select and finishActionMode.
            multiSelect = false;
            selectedItems.clear();
            notifyDataSetChanged();
        }
    };

    @Override
    public int getItemCount() {
        return modelHiddenList.size();
    }

    /**
     * Does nothing if no action mode was ever started.
     */
    public void finishActionMode() {
        // The field is not cleared when a mode ends, so this can be called on a mode that has
        // already finished.
        if (actionMode != null) {
            actionMode.finish();
        }
    }
}
