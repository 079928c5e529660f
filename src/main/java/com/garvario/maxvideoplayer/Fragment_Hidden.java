/*
 * Shows the videos listed in the app's hidden table as a grid, and offers menu actions for the
 * hidden-area PIN. Each onResume cancels any running load and starts a new populateRecyclerView
 * task. That task reads the hidden rows from DatabaseClass, looks up each id in MediaStore, and
 * posts one ModelHidden per video it finds to the UI thread. The adapter built in onCreateView is
 * handed modelHiddenList and modelAllContentList, so the two lists change only on the UI thread
 * and together. The PIN state is kept in the "prefs" preferences under KEY_HIDDEN_ENABLE and
 * "hid_pin".
 */
package com.garvario.maxvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garvario.maxvideoplayer.Helper.DatabaseClass;
import com.garvario.maxvideoplayer.Hidden.AdapterHidden;
import com.garvario.maxvideoplayer.Hidden.ModelHidden;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class Fragment_Hidden extends Fragment {

    /**
     * Preferences file holding the PIN state; it is read in onCreate and written when the PIN is
     * removed.
     */
    public static final String SP_NAME_PREFS = "prefs";

    /**
     * Flag for whether a PIN guards the hidden area; a missing value counts as enabled, because
     * onCreateOptionsMenu reads it with a default of true.
     */
    public static final String KEY_HIDDEN_ENABLE = "hid_pin_enable";

    View rootView;
    DatabaseClass database;
    RecyclerView recyclerView_hidden;
    populateRecyclerView populateRecyclerView;
    LinearLayout linlay_null;
    /**
     * Video ids kept in the same order as modelHiddenList; each loaded video appends to both
     * lists, so index i in one matches index i in the other.
     */
    ArrayList<Integer> modelAllContentList = new ArrayList<>();

    ArrayList<ModelHidden> modelHiddenList = new ArrayList<>();
    AdapterHidden adapterHidden;
    private RecyclerView.LayoutManager mCurrentLayoutManager;
    GridLayoutManager mGridLayoutManagerDef, currlayman;
    /**
     * Columns requested from MediaStore for each hidden id; the loop looks them up by name through
     * ColumnIndexCache, so their order here does not matter.
     */
    String[] mProjection = {MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.TITLE, MediaStore.Video.VideoColumns.DATE_TAKEN, MediaStore.Video.VideoColumns.MIME_TYPE, MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATA};

    SharedPreferences sharedPreferences;


    @Nullable
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = new DatabaseClass(getActivity());
        setHasOptionsMenu(true);
        // Gives onResume a non-null task to cancel on the first resume; onResume builds a new
        // instance because an AsyncTask can execute only once.
        populateRecyclerView = new populateRecyclerView();
        // Mode 0 is Context.MODE_PRIVATE.
        sharedPreferences = getActivity().getSharedPreferences(SP_NAME_PREFS,0);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_hidden, container, false);

        // The column count comes from Fragment_MyLibrary.calculateNoOfColumns for this activity,
        // so the grid uses the count that method computes.
        mGridLayoutManagerDef = new GridLayoutManager(getActivity(), Fragment_MyLibrary.calculateNoOfColumns(getActivity()));
        recyclerView_hidden = rootView.findViewById(R.id.recyclerView_hiddenList);
        mCurrentLayoutManager = mGridLayoutManagerDef;
        currlayman = mGridLayoutManagerDef;
        recyclerView_hidden.setLayoutManager(mCurrentLayoutManager);
        recyclerView_hidden.setItemAnimator(new DefaultItemAnimator());
        recyclerView_hidden.setItemViewCacheSize(20);
        recyclerView_hidden.setDrawingCacheEnabled(true);
        recyclerView_hidden.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // The adapter receives the two list fields that the load task refills, and the task calls
        // notifyDataSetChanged after each change; passing this gives the adapter a handle on the
        // fragment.
        adapterHidden = new AdapterHidden(modelHiddenList, modelAllContentList, getActivity(), recyclerView_hidden, this);
        recyclerView_hidden.setAdapter(adapterHidden);

        linlay_null = rootView.findViewById(R.id.linlay_null);

        return rootView;


    }

    /**
     * Stores a column-name-to-index map as one JSON string under "My_map" in "MyVariables", the
     * same slot loadMap reads. The remove is committed first and the new string is then written
     * and committed, so each call replaces the stored map instead of merging into it.
     */
    private void saveMap(ArrayMap<String, Integer> inputMap) {
        SharedPreferences pSharedPref = getActivity().getSharedPreferences("MyVariables",
                Context.MODE_PRIVATE);
        if (pSharedPref != null) {
            JSONObject jsonObject = new JSONObject(inputMap);
            String jsonString = jsonObject.toString();
            SharedPreferences.Editor editor = pSharedPref.edit();
            editor.remove("My_map").commit();
            editor.putString("My_map", jsonString);
            editor.commit();
        }
    }

    /**
     * Reads "My_map" back into a map; a missing key falls back to "{}" and gives an empty map.
     * Each value is cast to Integer, so a non-integer value throws, its stack trace is printed,
     * and only the entries read before it are returned. This uses rootView's context, so it must
     * run after onCreateView.
     */
    private ArrayMap<String, Integer> loadMap() {
        ArrayMap<String, Integer> outputMap = new ArrayMap<String, Integer>();
        SharedPreferences pSharedPref = rootView.getContext().getSharedPreferences("MyVariables",
                Context.MODE_PRIVATE);
        try {
            if (pSharedPref != null) {
                String jsonString = pSharedPref.getString("My_map", (new JSONObject())
                        .toString());
                JSONObject jsonObject = new JSONObject(jsonString);
                Iterator<String> keysItr = jsonObject.keys();
                while (keysItr.hasNext()) {
                    String key = keysItr.next();
                    Integer value = (Integer) jsonObject.get(key);
                    outputMap.put(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputMap;
    }

    @Override
    public void onResume() {
        super.onResume();
        // cancel(true) makes the old task's row loop stop at its next isCancelled check before a
        // fresh task reloads everything.
        if (populateRecyclerView != null) {
            populateRecyclerView.cancel(true);
        }
        populateRecyclerView = new populateRecyclerView();
        populateRecyclerView.execute("");


    }

    @Override
    public void onDestroy() {
        // Stops the background load so it does not keep posting rows once the fragment is
        // destroyed.
        if (populateRecyclerView != null) {
            populateRecyclerView.cancel(true);
        }
        // Ends any action mode the adapter holds before the fragment is torn down.
        adapterHidden.finishActionMode();
        super.onDestroy();
    }

    /**
     * Builds the hidden list off the UI thread and pushes every list or visibility change through
     * the captured activity's runOnUiThread, so onPostExecute has nothing left to do.
     */
    private class populateRecyclerView extends AsyncTask<String, Void, String> {
        // Taken in onPreExecute while the fragment is attached: getActivity() is null once it is
        // detached, and a load can outlive that.
        Activity activity;

        @Override
        protected String doInBackground(String... params) {
            // The adapter reads both lists on the UI thread, so they are emptied and refilled
            // there. The adapter sees the empty state until the per-row notifications arrive.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    modelHiddenList.clear();
                    modelAllContentList.clear();
                    adapterHidden.notifyDataSetChanged();
                }
            });

            // Each hidden row supplies video_id, title, thumb and created_date; only video_id and
            // thumb go into the model, and the displayed title comes from MediaStore.
            Cursor cursor = database.getAllHiddenData();

            // An empty table shows linlay_null instead of the grid; a non-empty table shows the
            // grid even when none of its ids still exist in MediaStore.
            if (cursor.getCount() != 0) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView_hidden.setVisibility(View.VISIBLE);
                        linlay_null.setVisibility(View.INVISIBLE);
                    }
                });


                cursor.moveToFirst();
                //Loop through the cursor
                do {

                    int video_id = cursor.getInt(cursor.getColumnIndex("video_id"));
                    String video_title = cursor.getString(cursor.getColumnIndex("title"));
                    String video_thumb = cursor.getString(cursor.getColumnIndex("thumb"));
                    String created_date = cursor.getString(cursor.getColumnIndex("created_date"));

                    // A new cache is made for each row and seeded from loadMap, so indices stored
                    // in "MyVariables" take priority over the cursor's own lookup; names missing
                    // from that map are resolved from cursor_vid and kept for this row only.
                    ColumnIndexCache cache = new ColumnIndexCache();
                    cache.mMap = loadMap();
                    // Looks up one video by its numeric id; if the id is no longer in MediaStore
                    // the count is 0, the row is skipped, and it never appears in the grid.
                    Cursor cursor_vid = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mProjection, MediaStore.Video.Media._ID + " = " + video_id, null, null);
                    if (cursor_vid.getCount() != 0) {

                        cursor_vid.moveToFirst();
                        int id = cursor_vid.getInt(cache.getColumnIndex(cursor_vid, MediaStore.Video.VideoColumns._ID));
                        long sizeINBytes = cursor_vid.getLong(cache.getColumnIndex(cursor_vid, MediaStore.Video.Media.SIZE));
                        String videoDate = cursor_vid.getString(cache.getColumnIndex(cursor_vid, MediaStore.Video.VideoColumns.DATE_TAKEN));
                        String videoTitle = cursor_vid.getString(cache.getColumnIndex(cursor_vid, MediaStore.Video.VideoColumns.TITLE));
                        String videoMIME = cursor_vid.getString(cache.getColumnIndex(cursor_vid, MediaStore.Video.VideoColumns.MIME_TYPE));
                        String videoDURATION = cursor_vid.getString(cache.getColumnIndex(cursor_vid, MediaStore.Video.VideoColumns.DURATION));
                        String videoDATA = cursor_vid.getString(cache.getColumnIndex(cursor_vid, MediaStore.Video.Media.DATA));
                        // The extension for the MIME type is appended to the title when known:
                        // "clip" with "video/mp4" becomes "clip.mp4", and an unknown type leaves
                        // the title unchanged.
                        String mimeTypeExt = MimeTypeMap.getSingleton().getExtensionFromMimeType(videoMIME);

                        Log.d("vvideoos", videoDURATION + "");
                        // A null or blank DURATION becomes "0" so parseInt does not throw, and the
                        // clip then shows 00:00:00.
                        if (videoDURATION == null) {
                            videoDURATION = "0";
                        } else if (videoDURATION.trim().equals("")) {
                            videoDURATION = "0";

                        }
                        // Splits milliseconds into fields: 3725000 gives 3725 s, so seconds = 5,
                        // minutes = 62 % 60 = 2 and hours = 1, shown as "01:02:05"; hours wrap at
                        // 24.
                        long duration = Integer.parseInt(videoDURATION);
                        int seconds = (int) (duration / 1000) % 60;
                        int minutes = (int) ((duration / (1000 * 60)) % 60);
                        int hours = (int) ((duration / (1000 * 60 * 60)) % 24);
                        String showDuration = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
                        String finalSize = bytesToHuman(sizeINBytes);

                        // Adds and notifies after each row, on the UI thread, so the grid fills in
                        // as rows are read.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                modelHiddenList.add(new ModelHidden(id, finalSize, 0, 0, videoTitle + (mimeTypeExt == null ? "" : "." + mimeTypeExt), videoDate, videoDATA, showDuration, video_thumb));
                                modelAllContentList.add(id);
                                adapterHidden.notifyDataSetChanged();
                            }
                        });
                    }
                    // Closed for every hidden row, whether or not MediaStore returned the video.
                    cursor_vid.close();

                } while (!isCancelled() && cursor.moveToNext());
            } else {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView_hidden.setVisibility(View.INVISIBLE);
                        linlay_null.setVisibility(View.VISIBLE);
                    }
                });


            }

            // Closed after the loop, including when cancellation stopped it partway.
            cursor.close();
            return "Executed";
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground starts, while the fragment
            // is still attached.
            activity = getActivity();
        }


        @Override
        protected void onPostExecute(String result) {


        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Picks the largest binary unit not above size and formats the quotient with
     * Fragment_MyLibrary.floatForm. For example, 1536 is at least 1024 and below 1048576, so it
     * becomes floatForm(1.5) + " KB". Sizes below 1024, including zero and negative values, are
     * shown as bytes, and Eb (1024^6) still fits in a long.
     */
    public static String bytesToHuman(long size) {
        long Kb = 1024;
        long Mb = Kb * 1024;
        long Gb = Mb * 1024;
        long Tb = Gb * 1024;
        long Pb = Tb * 1024;
        long Eb = Pb * 1024;

        if (size < Kb) return Fragment_MyLibrary.floatForm(size) + " BYTE";
        if (size >= Kb && size < Mb) return Fragment_MyLibrary.floatForm((double) size / Kb) + " KB";
        if (size >= Mb && size < Gb) return Fragment_MyLibrary.floatForm((double) size / Mb) + " MB";
        if (size >= Gb && size < Tb) return Fragment_MyLibrary.floatForm((double) size / Gb) + " GB";
        if (size >= Tb && size < Pb) return Fragment_MyLibrary.floatForm((double) size / Tb) + " TB";
        if (size >= Pb && size < Eb) return Fragment_MyLibrary.floatForm((double) size / Pb) + " PB";
        if (size >= Eb) return Fragment_MyLibrary.floatForm((double) size / Eb) + " EB";

        return "???";
    }

    /**
     * Remembers Cursor.getColumnIndex results by column name: a name not yet in the map is looked
     * up once and its index is stored, including -1 for a column the cursor lacks. The map is not
     * tied to one cursor, so its indices hold only for cursors with the same column layout.
     */
    public class ColumnIndexCache {
        private ArrayMap<String, Integer> mMap = new ArrayMap<>();


        public int getColumnIndex(Cursor cursor, String columnName) {
            if (!mMap.containsKey(columnName))
                mMap.put(columnName, cursor.getColumnIndex(columnName));
            return mMap.get(columnName);
        }


        public void clear() {
            mMap.clear();
        }
    }

    /**
     * Swaps the grid for the empty-state layout; posting through runOnUiThread lets any thread
     * call it, but getActivity must be non-null at the time of the call.
     */
    public void showNullLayout() {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                recyclerView_hidden.setVisibility(View.INVISIBLE);
                linlay_null.setVisibility(View.VISIBLE);

            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.frag_hidden, menu);

        // A missing flag reads as true, so the inflated titles and the remove item stay as they
        // are until the PIN is removed.
        boolean isEnabled = sharedPreferences.getBoolean(KEY_HIDDEN_ENABLE,true);
        if (!isEnabled){
            menu.findItem(R.id.option_changePIN).setTitle("Set PIN");
            menu.findItem(R.id.option_removePIN).setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The cast requires this fragment to be hosted by Activity_Home, or it throws
        // ClassCastException.
        if (id == R.id.option_changePIN) {
            ((Activity_Home) getActivity()).showHiddenChangePin();
            return true;
        }else if (id == R.id.option_removePIN){

            // Removing the PIN writes "0000" to hid_pin and clears the enable flag in one commit;
            // invalidateOptionsMenu then rebuilds the menu, which now reads false, renames the
            // change item to "Set PIN" and hides the remove item.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("hid_pin","0000");
            editor.putBoolean(KEY_HIDDEN_ENABLE,false);
            editor.commit();

            Toast.makeText(getActivity(),"PIN Lock removed",Toast.LENGTH_SHORT).show();
            getActivity().invalidateOptionsMenu();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
