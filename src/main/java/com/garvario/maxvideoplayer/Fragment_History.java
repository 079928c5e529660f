/*
 * Lists playback history rows from DatabaseClass in a vertical list and lets the user clear them
 * from the menu. Each onResume cancels any running populateRecyclerView task and starts a new one.
 * That task empties the shared lists on the UI thread, then posts one ModelHistory for each
 * database row. modelHistoryList and modelAllContentList are both handed to AdapterHistory and
 * grow together, so index i names the same entry in both. Clearing history deletes the rows,
 * empties both lists and shows the empty-state layout, then asks Activity_Home to repopulate its
 * history data.
 */
package com.garvario.maxvideoplayer;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garvario.maxvideoplayer.Helper.DatabaseClass;
import com.garvario.maxvideoplayer.History.AdapterHistory;
import com.garvario.maxvideoplayer.History.ModelHistory;

import java.util.ArrayList;

public class Fragment_History extends Fragment {

    View rootView;
    DatabaseClass database;
    RecyclerView recyclerView;

    LinearLayout linlay_null;
    populateRecyclerView populateRecyclerView;
    /**
     * Video ids kept in the same order as modelHistoryList, one appended for each row added.
     */
    ArrayList<Integer> modelAllContentList = new ArrayList<>();

    ArrayList<ModelHistory> modelHistoryList = new ArrayList<>();
    public AdapterHistory adapterHistory;

    @Nullable
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = new DatabaseClass(getActivity());
        // No task is built here, so on the first onResume populateRecyclerView is null and a task
        // is only started.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_history, container, false);

        recyclerView = rootView.findViewById(R.id.recyclerView_historyList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
      // Tells RecyclerView that adapter changes do not alter its own size, so it can skip a full
      // relayout of itself on each notify.
      recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        adapterHistory = new AdapterHistory(modelHistoryList, modelAllContentList, getActivity(), recyclerView);
        recyclerView.setAdapter(adapterHistory);

        linlay_null = rootView.findViewById(R.id.linlay_null);

        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from the database; cancel(true) makes any previous loop stop at its
        // next isCancelled check, and a new instance is needed because an AsyncTask runs only
        // once.
        if (populateRecyclerView != null) {
            populateRecyclerView.cancel(true);
        }
        populateRecyclerView = new populateRecyclerView();
        populateRecyclerView.execute("");


    }

    @Override
    public void onDestroy() {
        // Stops the background load so it does not keep posting rows after the fragment is
        // destroyed.
        if (populateRecyclerView != null) {
            populateRecyclerView.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Reads all history rows off the UI thread and applies every list and visibility change
     * through the captured activity's runOnUiThread.
     */
    private class populateRecyclerView extends AsyncTask<String, Void, String> {
        // Taken in onPreExecute while the fragment is attached: getActivity() is null once it is
        // detached, and a load can outlive that.
        Activity activity;

        @Override
        protected String doInBackground(String... params) {

         // The adapter reads both lists on the UI thread, so they are cleared and refilled there.
         activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    modelHistoryList.clear();
                    modelAllContentList.clear();
                    adapterHistory.notifyDataSetChanged();
                }
            });

            // Each row supplies video_id, title, date and thumb, and all four go into the model as
            // read, with no MediaStore lookup.
            Cursor cursor = database.getAllHistoryData();

            // An empty table swaps the list for linlay_null; otherwise the list is shown before
            // rows start arriving.
            if (cursor.getCount() != 0) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setVisibility(View.VISIBLE);
                        linlay_null.setVisibility(View.INVISIBLE);
                    }
                });


                cursor.moveToFirst();
                //Loop through the cursor
                do {

                    int history_id = cursor.getInt(cursor.getColumnIndex("video_id"));
                    String history_title = cursor.getString(cursor.getColumnIndex("title"));
                    String history_date = cursor.getString(cursor.getColumnIndex("date"));
                    String history_thumb = cursor.getString(cursor.getColumnIndex("thumb"));

                  // Adds and notifies per row on the UI thread, so the list grows as rows are read.
                  activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            modelHistoryList.add(new ModelHistory(history_id, history_title, history_thumb, history_date));
                            modelAllContentList.add(history_id);
                            adapterHistory.notifyDataSetChanged();
                        }
                    });
                } while (!isCancelled() && cursor.moveToNext());
            } else {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setVisibility(View.INVISIBLE);
                        linlay_null.setVisibility(View.VISIBLE);
                    }
                });


            }

            // Closed after the loop, whether it reached the last row or stopped on cancel.
            if (cursor != null) cursor.close();
            return "Executed";
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground starts, while getActivity is still
            // non-null.
            activity = getActivity();
        }


        @Override
        protected void onPostExecute(String result) {


        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.frag_history_item_options, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.options_clearallHistory) {
            // Rows are deleted first; the lists can be cleared directly because menu callbacks
            // already run on the UI thread, where the runOnUiThread blocks below run at once.
            database.deleteAllHistoryData();

            modelHistoryList.clear();
        modelAllContentList.clear();

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapterHistory.notifyDataSetChanged();

                }
            });

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setVisibility(View.INVISIBLE);
                    linlay_null.setVisibility(View.VISIBLE);
                }
            });
            ((Activity_Home)getActivity()).populateHistoryData();
            return true;
        }

        return super.onOptionsItemSelected(item);

    }
}
