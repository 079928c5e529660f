/*
 * Lists videos as cards and adds a multi-select mode on top of the usual tap-to-play. A long press
 * starts a support ActionMode whose callback turns on multiSelect and empties selectedItems. While
 * that flag is set, taps toggle a row through MyViewHolder.select instead of launching
 * Activity_Player. Menu actions hand the selection to Fragment_MyLibrary or the database, and
 * finishing the mode clears the flag and selection and rebinds every row. The context must be an
 * AppCompatActivity for the long press and an Activity_Home for the hide action.
 */
package com.garvario.maxvideoplayer.VideosList;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.garvario.maxvideoplayer.Activity_Home;
import com.garvario.maxvideoplayer.Activity_Player;
import com.garvario.maxvideoplayer.Fragment_MyLibrary;
import com.garvario.maxvideoplayer.Helper.DatabaseClass;
import com.garvario.maxvideoplayer.R;

import java.util.ArrayList;

public class AdapterVideos extends RecyclerView.Adapter<AdapterVideos.MyViewHolder> {
    private Context context;
    public ArrayList<ModelVideos> modelVideosList = new ArrayList<>();
    public ArrayList<Integer> modelVideosAllArray = new ArrayList<>();
    RecyclerView recyclerView;
    DatabaseClass database;
    RequestManager glide;
    Fragment_MyLibrary fragment_myLibrary;

    /**
     * True only between onCreateActionMode and onDestroyActionMode; decides whether a tap selects
     * or plays.
     */
    private boolean multiSelect = false;
    /**
     * Membership checks against this list compare video ids, not object references.
     */
    private ArrayList<ModelVideos> selectedItems = new ArrayList<>();
    /**
     * Set in onCreateActionMode and never reset to null; select relies on it being non-null.
     */
    ActionMode actionMode;

    public AdapterVideos(
            ArrayList<ModelVideos> _modelVideosList,
            ArrayList<Integer> _modelVideosAllArray,
            Context _context,
            RecyclerView _recyclerView, Fragment_MyLibrary _fragment_myLibrary) {
        context = _context;
        modelVideosList = _modelVideosList;
        modelVideosAllArray = _modelVideosAllArray;
        recyclerView = _recyclerView;
        database = new DatabaseClass(_context);
        fragment_myLibrary = _fragment_myLibrary;

        glide = Glide.with(context);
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
         * Toggles the row at pos: an id match in selectedItems removes it and hides the check,
         * otherwise it is added and the check shown. Removing the last item finishes the action
         * mode, which through onDestroyActionMode turns off multiSelect and rebinds all rows. The
         * title then reads selected/total, so 3 of 20 rows selected gives "3/20". Callers only
         * invoke this while multiSelect is true, by which point actionMode has been assigned.
         */
        public void select(int pos){
            Log.d("logbrolog", pos+"");
            boolean contains = false;
            for (int index = 0; index<selectedItems.size();index++){
                if (selectedItems.get(index).getId() == modelVideosList.get(pos).getId()){
                    contains = true;
                    break;
                }
            }

            if (contains){
                Log.d("logbrolog", pos+" Contaiinsss");
                selectedItems.remove(modelVideosList.get(pos));
                imgView_check.setVisibility(View.GONE);
                if (selectedItems.size() == 0){
                    if (actionMode != null){
                        actionMode.finish();
                    }
                }
            }else{
                selectedItems.add(modelVideosList.get(pos));
                imgView_check.setVisibility(View.VISIBLE);
                Log.d("logbrolog", pos+" Nonono");
            }
            actionMode.setTitle(selectedItems.size()+"/"+modelVideosList.size());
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
        ModelVideos currentVid = modelVideosList.get(holder.getAdapterPosition());

        holder.tv_title.setText(currentVid.getTitle());
        holder.tv_duration.setText(currentVid.getDuration());
        holder.tv_resolution.setText(currentVid.getSize());
        // An empty bmpPath means the thumbnail is the in-memory bitmap; bmpPath must be non-null
        // here since equals is called on it. A load that an earlier binding of this row started
        // is cancelled first.
        if (currentVid.getBmpPath().equals("")){
            Glide.clear(holder.imageView);
            holder.imageView.setImageBitmap(currentVid.getBmp());
        }else{
            glide.load(currentVid.getBmpPath())
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(holder.imageView);
        }
        holder.cardView.setCardBackgroundColor(currentVid.getCardColor());

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position taken at click time so a row that moved since binding still maps to the
                // right list entry; NO_POSITION clicks are dropped.
                final int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION)
                    return;

                if (multiSelect){
                    holder.select(pos);
                }else{
                    Intent intent = new Intent(v.getContext(), Activity_Player.class);
                    intent.putExtra("video", pos);
                    // The player gets the row index plus modelVideosAllArray, which the caller
                    // supplies and this adapter never changes.
                    intent.putIntegerArrayListExtra("array", modelVideosAllArray);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    v.getContext().startActivity(intent);
                }
            }
        });

        // Recycled views keep the previous row's check visibility, so each bind recomputes it by
        // searching selectedItems for this video's id. found acts as a 0/1 flag.
        Integer found = 0;
        for (int index = 0; index < selectedItems.size(); index++){
            if (selectedItems.get(index).getId() == currentVid.getId()){
                found = 1;
                break;
            }
        }
        if (found == 0){
            holder.imgView_check.setVisibility(View.GONE);
        }else{
            holder.imgView_check.setVisibility(View.VISIBLE);
        }

        holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION)
                    return false;

                AppCompatActivity activity = (AppCompatActivity) v.getContext();
                // Starting the mode runs onCreateActionMode, which sets multiSelect and clears any
                // earlier selection, so the long-pressed row then becomes the first selected item.
                activity.startSupportActionMode(actionModeCallbacks);

                if (multiSelect){
                    holder.select(pos);
                }
                // Returning true consumes the long press.
                return true;
            }
        });
    }

    private ActionMode.Callback actionModeCallbacks = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            actionMode = mode;
            multiSelect = true;
            // A fresh mode always starts with an empty selection.
            selectedItems.clear();

            actionMode.getMenuInflater().inflate(R.menu.frag_lib_item_options, menu);

            // The share group is hidden on API 24 (N) and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                menu.setGroupVisible(R.id.shareGroup, false);

            // The delete group is hidden on API 19 and 20, KitKat and its watch variant.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT_WATCH)
                menu.setGroupVisible(R.id.deleteGroup, false);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed, so nothing is
            // refreshed after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Every branch finishes the mode, and onDestroyActionMode then clears selectedItems.
            // The fragment methods receive that same list object, so anything they keep of it is
            // emptied once the mode ends.
            int id = item.getItemId();
            if (id == R.id.options_share){
                // Zero or one selected item calls shareFile with false, two or more with true.
                if (selectedItems.size() <= 1)
                    fragment_myLibrary.shareFile(false, selectedItems);
                else
                    fragment_myLibrary.shareFile(true, selectedItems);
                mode.finish();
                return true;
            }else if(id == R.id.options_hide){
                ((Activity_Home)context).showHiddenMessage();
                // For each selected video, the fragment is told it was hidden, and a hidden-table
                // row is written with its id, title, thumbnail path and date taken. Its history
                // row is then deleted, and the home screen's cover slide is stopped, history
                // reloaded and the slide restarted, once per item rather than once per batch.
                for (int index = 0; index < selectedItems.size(); index++){
                    fragment_myLibrary.justHidden(selectedItems.get(index));
                    database.insertHiddenData(
                            selectedItems.get(index).getId(),
                            selectedItems.get(index).getTitle(),
                            selectedItems.get(index).getBmpPath(),
                            selectedItems.get(index).getDateTaken());
                    database.deleteAHistoryData(selectedItems.get(index).getId());
                    ((Activity_Home)context).stopCoverSlide();
                    ((Activity_Home)context).populateHistoryData();
                    ((Activity_Home)context).runCoverSlide();
                }
                mode.finish();
                return true;
            }else if(id == R.id.options_delete){
                fragment_myLibrary.deleteVidFiles(selectedItems);
                mode.finish();
                return true;
            }else{
                mode.finish();
                return true;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the flag and selection and notifying a full change makes every visible row
            // rebind, which hides all check marks.
            multiSelect = false;
            selectedItems.clear();
            notifyDataSetChanged();
        }
    };

    @Override
    public int getItemCount() {
        return modelVideosList.size();
    }

    /**
     * Lets the hosting screen end multi-select from outside; does nothing if no mode was ever
     * started.
     */
    public void finishActionMode(){
        if (actionMode != null){
            actionMode.finish();
        }
    }

}
