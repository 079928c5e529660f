/*
 * Lists the device's videos from MediaStore in a grid, leaves out those whose ids are stored as
 * hidden, and handles sorting, sharing, hiding and deleting them. onCreateView builds the grid and
 * calls populateHiddenData, which loads the hidden and history ids from the database and then asks
 * for storage permission before the background scan starts. The scan adds rows to modelVideosList
 * on the UI thread one by one, re-sorting after each. A second pass then fills in each row's
 * thumbnail and card colour, and onPostExecute drops database entries for videos that no longer
 * exist. modelVideosList and modelVideosArrayList, its list of ids, must stay in the same order.
 * On newer API levels, deletion goes through Service_DeleteFiles, which reports back by local
 * broadcast.
 */
package com.garvario.maxvideoplayer;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.garvario.maxvideoplayer.Helper.DatabaseClass;
import com.garvario.maxvideoplayer.VideosList.AdapterVideos;
import com.garvario.maxvideoplayer.VideosList.ModelVideos;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONObject;

public class Fragment_MyLibrary extends Fragment {

    AdapterVideos adapterVideos;
    /**
     * The single scan task for this fragment, created in onCreateView and started by askPermission
     * or by the permission callback.
     */
    populateRecyclerView populateRecyclerView;
    /**
     * Holds the hidden and history tables. populateHiddenData reads them and onPostExecute prunes
     * them.
     */
    DatabaseClass database;

    /**
     * Projection for the Thumbnails query in the scan's second pass. Only the thumbnail file path
     * is read.
     */
    public static String[] thumbColumns = { MediaStore.Video.Thumbnails.DATA };
    /**
     * The scan's MediaStore cursor, opened in doInBackground and closed there once both passes are
     * done.
     */
    Cursor mCursor1;
    RecyclerView recyclerView_videos;
    /**
     * The "sortingPrefs" file, which holds KEY_SORTING. showSortingDialog writes it and sort()
     * reads it.
     */
    SharedPreferences sharedPreferences;
    View rootView;
    AlertDialog alertDialog;

    /**
     * KEY_SORTING stores the index of the chosen sort, 0 to 3. KEY_THEME is not read anywhere in
     * this class.
     */
    public static final String SP_NAME_SORTINGPREFS = "sortingPrefs", KEY_SORTING = "sortBy", KEY_THEME = "theme";
    /**
     * currlayman is the manager set on the grid in onCreateView. A configuration change installs a
     * new GridLayoutManager without touching these fields.
     */
    GridLayoutManager currlayman, mGridLayoutManagerDef, mGridLayoutManager1, mGridLayoutManager2, mGridLayoutManager3
            , mGridLayoutManager4;


    /**
     * DecimalFormat "#" prints no fraction and rounds with its default HALF_EVEN mode, so 1.5
     * gives "2" and 2.5 also gives "2".
     */
    public static String floatForm (double d)
    {
        return new DecimalFormat("#").format(d);
    }

    /**
     * Picks the largest binary unit that is not greater than size, and rounds the quotient to a
     * whole number with floatForm. Example: 1536 bytes is at least 1024 and below 1048576, so the
     * quotient is 1536/1024 = 1.5, which gives "2 KB".
     */
    public static String bytesToHuman (long size)
    {
        long Kb = 1024;
        long Mb = Kb * 1024;
        long Gb = Mb * 1024;
        long Tb = Gb * 1024;
        long Pb = Tb * 1024;
        long Eb = Pb * 1024;

        // Sizes below 1024 are printed as they are, negative values included, for example "-5
        // BYTE".
        if (size <  Kb)                 return floatForm(        size     ) + " BYTE";
        if (size >= Kb && size < Mb)    return floatForm((double)size / Kb) + " KB";
        if (size >= Mb && size < Gb)    return floatForm((double)size / Mb) + " MB";
        if (size >= Gb && size < Tb)    return floatForm((double)size / Gb) + " GB";
        if (size >= Tb && size < Pb)    return floatForm((double)size / Tb) + " TB";
        if (size >= Pb && size < Eb)    return floatForm((double)size / Pb) + " PB";
        if (size >= Eb)                 return floatForm((double)size / Eb) + " EB";

        return "???";
    }


    /**
     * Columns read for each video row. The scan looks them up by name through ColumnIndexCache
     * rather than by position in this array.
     */
    String[] mProjection = new String[]{
            MediaStore.Video.VideoColumns._ID
            , MediaStore.Video.VideoColumns.TITLE
            , MediaStore.Video.VideoColumns.DATE_TAKEN
            , MediaStore.Video.VideoColumns.MIME_TYPE
            , MediaStore.Video.VideoColumns.DURATION
            , MediaStore.Video.VideoColumns.SIZE
            , MediaStore.Video.VideoColumns.DATA
    };

    /**
     * The rows the grid shows, in display order. They are filled on the UI thread by the scan,
     * re-sorted by sort(), and shrunk by justHidden, deleteReceiver and the direct delete path.
     */
    ArrayList<ModelVideos> modelVideosList = new ArrayList<>();
    /**
     * Video ids in the same order as modelVideosList. Every removal must drop the same index from
     * both lists, and sort() rebuilds this list after each sort.
     */
    ArrayList<Integer> modelVideosArrayList = new ArrayList<>();
    /**
     * A copy of the last selection given to deleteVidFiles. deleteReceiver and onActivityResult
     * use it after the asynchronous step finishes.
     */
    ArrayList<ModelVideos> selToDelete = new ArrayList<>();
    /**
     * Every MediaStore id seen by the scan, hidden ones included. onPostExecute uses it to tell
     * which stored ids still exist.
     */
    ArrayList<Integer> allVideosIdList = new ArrayList<>();
    /**
     * Ids from the hidden table. The scan skips these rows, and onPostExecute shrinks the list to
     * ids with no matching video.
     */
    ArrayList<Integer> hiddenIdList = new ArrayList<>();
    /**
     * Ids from the history table. It is pruned the same way as hiddenIdList once the scan ends.
     */
    ArrayList<Integer> historyIdList = new ArrayList<>();

    /**
     * Returns how many 115 dp columns fit across the screen width. Example: 1080 px at density 3.0
     * is 360 dp, and 360 / 115 = 3.13, which truncates to 3 columns.
     */
    public static int calculateNoOfColumns(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        int scalingFactor = 115; // The smaller it is the more no. of columns you can
        // have and vice versa.
        return (int) (dpWidth / scalingFactor);
    }

    public void sayHello()
    {
        Toast.makeText(getActivity(),"Helloo",Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the database and the sort preferences before any view exists. onCreateView and
     * populateHiddenData rely on both, and setHasOptionsMenu lets the sort menu item appear.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        database = new DatabaseClass(getActivity());
        sharedPreferences = getActivity().getSharedPreferences(SP_NAME_SORTINGPREFS, 0);

        setHasOptionsMenu(true);

    }

    /**
     * Inflates the layout, sets up the grid with the computed column count, and hands the adapter
     * the two lists that the scan fills later. It then starts loading through populateHiddenData.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_mylibrary, container, false);
        mGridLayoutManagerDef = new GridLayoutManager(getActivity(), calculateNoOfColumns(getActivity()));
        recyclerView_videos = rootView.findViewById(R.id.recyclerView_videosList);
        currlayman = mGridLayoutManagerDef;
        recyclerView_videos.setLayoutManager(currlayman);
        recyclerView_videos.setItemAnimator(new DefaultItemAnimator());
        // Keeps up to 20 off-screen item views ready for reuse, so scrolling back does not rebind
        // them.
        recyclerView_videos.setItemViewCacheSize(20);
        recyclerView_videos.setDrawingCacheEnabled(true);
        recyclerView_videos.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The adapter gets both the row list and the id list, and a reference back to this
        // fragment.
        adapterVideos = new AdapterVideos(modelVideosList, modelVideosArrayList, getActivity(), recyclerView_videos, Fragment_MyLibrary.this);
        recyclerView_videos.setAdapter(adapterVideos);

        populateRecyclerView = new populateRecyclerView();

        // Must run after populateRecyclerView is created, because populateHiddenData ends in
        // askPermission, which may execute the task at once.
        populateHiddenData();
        return rootView;
    }

    /**
     * Fills hiddenIdList and historyIdList from the database before the scan starts. The scan
     * skips hidden ids as it reads rows, so this order matters. An empty table leaves its list
     * empty, because the do-while loop only runs when getCount is not zero.
     */
    public void populateHiddenData()
    {
        hiddenIdList.clear();
        // Each row's "video_id" column is read as an int. moveToFirst comes before the do-while so
        // that the first row is read before moveToNext.
        Cursor cursor = database.getAllHiddenData();
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            do{
                hiddenIdList.add(cursor.getInt(cursor.getColumnIndex("video_id")));
            }while (cursor.moveToNext());
        }
        cursor.close();

        // History ids go through the same steps. They are used only to prune history entries for
        // vanished videos in onPostExecute.
        historyIdList.clear();
        cursor = database.getAllHistoryData();
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            do{
                historyIdList.add(cursor.getInt(cursor.getColumnIndex("video_id")));
            }while (cursor.moveToNext());
        }

        cursor.close();


        // Called last so that both id lists are ready when the scan can begin.
        askPermission();
    }

    /**
     * The receiver is active only between onResume and onPause, so delete results broadcast while
     * the fragment is paused are not received.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(deleteReceiver, new IntentFilter("com.broadcast.delete"));
    }

    /**
     * Serialises the column-name-to-index map as JSON under "My_map" in the "MyVariables"
     * preferences. loadMap reads it back at the start of the next scan.
     */
    private void saveMap(ArrayMap<String, Integer> inputMap){
        SharedPreferences pSharedPref = rootView.getContext().getSharedPreferences("MyVariables", 0);
        if (pSharedPref != null){
            JSONObject jsonObject = new JSONObject(inputMap);
            String jsonString = jsonObject.toString();
            SharedPreferences.Editor editor = pSharedPref.edit();
            // The old value is removed and committed first, then the new string is put and
            // committed in a second write.
            editor.remove("My_map").commit();
            editor.putString("My_map", jsonString);
            editor.commit();
        }
    }

    /**
     * Rebuilds the column-index map saved by saveMap. If nothing is stored, it parses "{}" and
     * returns an empty map.
     */
    private ArrayMap<String, Integer> loadMap(){
        ArrayMap<String, Integer> outputMap = new ArrayMap<>();
        SharedPreferences pSharedPref = rootView.getContext().getSharedPreferences("MyVariables", 0);
        try{
            if (pSharedPref != null){
                // The empty JSON object is the default, so the first run yields no keys.
                String jsonString = pSharedPref.getString("My_map", (new JSONObject()).toString());
                JSONObject jsonObject = new JSONObject(jsonString);
                Iterator<String> keysItr = jsonObject.keys();
                while(keysItr.hasNext()) {
                    String key = keysItr.next();
                    // Small whole numbers parse back from JSON as Integer, which is what this cast
                    // expects.
                    Integer value = (Integer)jsonObject.get(key);
                    outputMap.put(key, value);
                }
            }
        }catch(Exception e){
            // On a parse or cast failure, the entries added so far are kept and returned. The scan
            // then looks up any missing columns itself.
            e.printStackTrace();
        }
        return outputMap;
    }

    /**
     * Recomputes the column count for the new screen width, for example after rotation, and
     * redraws all rows with a fresh GridLayoutManager.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int numberOfColumns = calculateNoOfColumns(getActivity());
        recyclerView_videos.setLayoutManager(new GridLayoutManager(getActivity(), numberOfColumns));

        if(adapterVideos != null) {
            adapterVideos.notifyDataSetChanged();
        }
    }

    /**
     * Starts the scan at once when storage access is already available. Below API 23 there are no
     * runtime permissions. From API 23, both read and write must be granted. Otherwise it asks for
     * both with request code 597, and onRequestPermissionsResult carries on from there.
     */
    public void askPermission()
    {
        Log.d("execute","calledd");
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            populateRecyclerView.execute("");
            Log.d("execute","executedd2");
        } else if (ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)
        {
            populateRecyclerView.execute("");
            Log.d("execute","executedd1");
        } else {
            // The fragment's own requestPermissions is used, so the result arrives in this
            // fragment's onRequestPermissionsResult.
            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    597);
        }
    }

    /**
     * Handles only request code 597. Only the first result, read storage, is checked before the
     * scan starts.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 597: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The task is started here only when it is not already running.
                    if (populateRecyclerView.getStatus() != AsyncTask.Status.RUNNING)
                        populateRecyclerView.execute("");
                    Log.d("execute","executedd3");
                } else {
                    Toast.makeText(getActivity(),"Permission was not granted. :(", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * Unregisters the receiver registered in onResume, so each pause matches one earlier
     * registration.
     */
    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(deleteReceiver);
        super.onPause();
    }

    /**
     * cancel(true) stops both scan loops at their next isCancelled check, and the UI runnables
     * already posted return early. The adapter's action mode is closed before the fragment goes
     * away.
     */
    @Override
    public void onDestroy() {
        populateRecyclerView.cancel(true);
        adapterVideos.finishActionMode();
        super.onDestroy();
    }

    /**
     * Remembers each column's index by name, so a cursor is asked for a given column only once.
     * The scan preloads it from loadMap and saves it with saveMap.
     */
    public class ColumnIndexCache {
        private ArrayMap<String, Integer> mMap = new ArrayMap<>();

        /**
         * On a miss, it asks the cursor and stores the answer. Later calls for the same name
         * return the stored index without touching the cursor.
         */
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
     * Scans MediaStore videos on a background thread in two passes. The first builds a row for
     * each non-hidden video and posts it to the grid. The second loads thumbnails and picks card
     * colours for this scan's own rows. Every change to the adapter's lists is posted to the UI
     * thread.
     */
    private class populateRecyclerView extends AsyncTask<String, Void, String>
    {
        // Taken in onPreExecute while the fragment is attached: getActivity() is null once it is
        // detached, and a scan can outlive that.
        Activity activity;
        // This scan's rows in cursor order. The lists that the adapter reads are changed only on
        // the UI thread.
        ArrayList<ModelVideos> scanned = new ArrayList<>();

        @Override
        public void onPreExecute() {
            activity = getActivity();
        }


        /**
         * Queries all external videos, newest DATE_TAKEN first, so rows arrive in the default sort
         * order.
         */
        @Override
        public String doInBackground(String... params) {

            // Making Cursor initialization when all permissions are
            // already granted and ContentProvider is accessible
            mCursor1 = activity.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    mProjection,
                    null,
                    null,
                    MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC");

            // Posted before any row. Runnables posted with runOnUiThread run in order, so the
            // lists are empty before the first add.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    modelVideosList.clear();
                    modelVideosArrayList.clear();
                    adapterVideos.notifyDataSetChanged();
                }
            });

            // A null cursor or an empty result skips both passes. onPostExecute still runs and
            // prunes the id lists.
            if (mCursor1 != null) {
                if (mCursor1.moveToFirst()) {
                    // The cache is replaced with the saved map, so column indexes from an earlier
                    // scan are reused without asking the cursor.
                    ColumnIndexCache cache = new ColumnIndexCache();
                    cache.mMap = loadMap();
                    Log.d("kkkk", cache.mMap.size() + "");
                    do {

                        // The id is recorded in allVideosIdList before the hidden check. That way
                        // a hidden video that still exists is not pruned from the hidden table.
                        int id = mCursor1.getInt(cache.getColumnIndex(mCursor1, MediaStore.Video.VideoColumns._ID));
                        allVideosIdList.add(id);
                        if (hiddenIdList.contains(id))
                        {
                            Log.d("executeddd","chaina sir");
                            continue;
                        }

                        // SIZE is read as a long for bytesToHuman. The other columns are read as
                        // strings.
                        long filesize = mCursor1.getLong(cache.getColumnIndex(mCursor1, MediaStore.Video.VideoColumns.SIZE));

                        String dateTaken = mCursor1.getString(cache.getColumnIndex(mCursor1, MediaStore.Video.VideoColumns.DATE_TAKEN));
                        String displayName = mCursor1.getString(cache.getColumnIndex(mCursor1, MediaStore.Video.VideoColumns.TITLE));
                        String mimeType = mCursor1.getString(cache.getColumnIndex(mCursor1, MediaStore.Video.VideoColumns.MIME_TYPE));
                        String duration = mCursor1.getString(cache.getColumnIndex(mCursor1, MediaStore.Video.VideoColumns.DURATION));
                        String dataForPalette = mCursor1.getString(cache.getColumnIndex(mCursor1, MediaStore.Video.VideoColumns.DATA));

                        // Maps the MIME type to a file extension, for example "video/mp4" to
                        // "mp4". An unknown type gives null, and the name is then left without a
                        // suffix.
                        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);

                        Log.d("vvideoos", duration + "");
                        // A missing or blank duration is treated as zero, so parseInt gets a
                        // number.
                        if (duration == null)
                            duration = "0";
                        else if (duration.trim().equals(""))
                            duration = "0";

                        int millis = Integer.parseInt(duration);

                        // Splits milliseconds into h:m:s. Example: 3725000 ms gives sec = 3725 %
                        // 60 = 5, min = 62 % 60 = 2 and hour = 1, which prints "01:02:05". Hours
                        // are taken mod 24.
                        int sec = (millis / 1000) % 60;
                        int min = (millis / (1000 * 60)) % 60;
                        int hour = (millis / (1000 * 60 * 60)) % 24;

                        // Each field is padded to two digits. The length sort compares these
                        // strings, and with equal widths string order matches time order.
                        duration = String.format("%02d", hour) + ":" + String.format("%02d", min) +":"+String.format("%02d", sec);

                        String target = bytesToHuman(filesize);
                        // The row starts without a thumbnail and with the grey card colour
                        // 0xc8c8c8. The second pass sets its thumbnail path, bitmap and colour.
                        // The same object goes to scanned and to the UI list.
                        final ModelVideos video = new ModelVideos(id, target, 0, 0, displayName + (extension == null ? "" : "." + extension), dateTaken, dataForPalette, null, duration, 0xc8c8c8, "", mimeType);
                        scanned.add(video);

                        // The row is added, the list re-sorted and the grid notified on the UI
                        // thread after every row, so the grid fills in while the scan is still
                        // running. Once the scan is cancelled the fragment may be gone.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isCancelled()) return;
                                modelVideosList.add(video);
                                sort();
                            }
                        });


                    } while (!isCancelled() && mCursor1.moveToNext());

                    // Runs after all rows exist, over this scan's own rows. Each row is notified at
                    // its position when the result is in, as a re-sort may have moved it.
                    for(int i = 0; i < scanned.size() && !isCancelled(); i++)
                    {
                        // An empty path means no thumbnail row was found. This picks the
                        // getThumbnail branch below.
                        String bmpPath = "";
                        // Looks up an existing thumbnail file for this video in the Thumbnails
                        // table, by its video_id.
                        Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, "video_id = " + scanned.get(i).getId(), null, null);
                        if (cursor != null && cursor.moveToFirst()) {

                            bmpPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        Bitmap bmp;
                        // With no stored thumbnail, MediaStore is asked for a MINI_KIND thumbnail
                        // of the video instead.
                        if(bmpPath.equals("")) {
                            bmp = MediaStore.Video.Thumbnails.getThumbnail(activity.getContentResolver(), scanned.get(i).getId(), MediaStore.Video.Thumbnails.MINI_KIND, null);
                        }else{
                            BitmapFactory.Options opt = new BitmapFactory.Options();
                            // inSampleSize 16 decodes every 16th pixel in each direction. A
                            // 512x384 thumbnail becomes 32x24, which keeps memory low while still
                            // giving enough pixels for Palette.
                            opt.inSampleSize = 16;
                            bmp = BitmapFactory.decodeFile(bmpPath, opt);
                        }

                        // The grey colour is kept when no bitmap could be loaded.
                        int cardColors = 0xc8c8c8;
                        if (bmp != null && !bmp.isRecycled()) {

                        // Palette is generated here on the background thread, so the colour work
                        // stays off the UI thread.
                        Palette palette = Palette.from(bmp).generate();

                        // Each swatch getter returns this default when that swatch is absent, so
                        // comparing with it shows whether the swatch was found.
                        int defaultColor= ContextCompat.getColor(activity, R.color.colorPrimary);

                        int vibrant = palette.getVibrantColor(defaultColor);
                        int vibrantLight = palette.getLightVibrantColor(defaultColor);
                        int vibrantDark = palette.getDarkVibrantColor(defaultColor);
                        int muted = palette.getMutedColor(defaultColor);
                        int mutedLight = palette.getLightMutedColor(defaultColor);
                        int mutedDark = palette.getDarkMutedColor(defaultColor);

                            // The first swatch found wins, in this order: dark vibrant, dark
                            // muted, muted, light vibrant, vibrant, light muted. If none is found,
                            // the primary colour is used.
                            if(vibrantDark != defaultColor) {
                                cardColors = vibrantDark;
                            }else {
                                if(mutedDark != defaultColor){
                                    cardColors = mutedDark;
                                }else {
                                    if (muted != defaultColor) {
                                        cardColors = muted;
                                    } else {
                                        if (vibrantLight != defaultColor) {
                                            cardColors = vibrantLight;
                                        } else {
                                            if (vibrant != defaultColor) {
                                                cardColors = vibrant;
                                            } else {
                                                if (mutedLight != defaultColor) {
                                                    cardColors = mutedLight;
                                                } else {
                                                    cardColors = defaultColor;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }


                        // These setters change the same object held in modelVideosList, so the
                        // grid sees the new values once the item is notified.
                        scanned.get(i).setBmpPath(bmpPath);
                        scanned.get(i).setBmp(bmp);
                        scanned.get(i).setCardColor(cardColors);
                        final ModelVideos finalVideo = scanned.get(i);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int position = modelVideosList.indexOf(finalVideo);
                                if (position != -1) adapterVideos.notifyItemChanged(position);
                            }
                        });
                    }

                    // Saves the column indexes found during this scan for the next one.
                    saveMap(cache.mMap);
                    cache.clear();
                }
                // Closed only after both passes, because the first pass reads from it.
                if (mCursor1 != null) {
                    mCursor1.close();
                }
            }

            Log.d("vvideoos", modelVideosList.size() + "");

            return "Executed";
        }

        /**
         * Runs on the UI thread, and only if the task was not cancelled. The database is pruned
         * only after a finished scan.
         */
        @Override
        public void onPostExecute(String result) {

            // After removeAll, hiddenIdList holds only ids with no matching video in MediaStore.
            hiddenIdList.removeAll(allVideosIdList);

            // Leaves only history ids for videos that are gone from MediaStore.
            historyIdList.removeAll(allVideosIdList);

            // Deletes the stale hidden and history entries one id at a time.
            for(int i = 0; i < hiddenIdList.size(); i++)
            {
                database.deleteAHiddenData(hiddenIdList.get(i));
            }

            for(int i = 0; i < historyIdList.size(); i++)
            {
                database.deleteAHistoryData(historyIdList.get(i));
            }

        }

        @Override
        public void onProgressUpdate(Void... values) {

        }

    }

    /**
     * Handles the "com.broadcast.delete" broadcast. It shows how the delete went and removes each
     * deleted video from both lists at the same index.
     */
    private BroadcastReceiver deleteReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent) {
            // "deletedIDs" holds only the ids that were deleted. Comparing its size with
            // selToDelete picks the message: none, all, or some.
            ArrayList<Integer> ids = intent.getIntegerArrayListExtra("deletedIDs");

            if(ids.size() == 0)
            {
                Toast.makeText(context, "No files were deleted.", Toast.LENGTH_SHORT).show();
            } else if(ids.size() == selToDelete.size()){
                Toast.makeText(context, "Successfully deleted.", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(context, "Some files could not be deleted.", Toast.LENGTH_SHORT).show();
            }

            Log.d("deleting..",selToDelete.size()+", "+ids.size());

            // For each selected video, checks every deleted id. Only matches are removed, so
            // failed files stay in the grid.
            for(int i = 0; i < selToDelete.size(); i++)
            {
                for (int j = 0; j < ids.size(); j++) {
                    if(selToDelete.get(i).getId() == ids.get(j)) {
                        // The index must be taken before the removal so that the parallel id list
                        // loses the same position and stays aligned with modelVideosList.
                        int prev = modelVideosList.indexOf(selToDelete.get(i));
                        modelVideosList.remove(selToDelete.get(i));
                        modelVideosArrayList.remove(prev);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapterVideos.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }

        }
    };

    public void shareFile(boolean pp, ArrayList<ModelVideos> combinedarrayList)
    {
        Intent shareIntent = new Intent();
        if(pp)
        {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for(int i = 0; i < combinedarrayList.size(); i++)
            {
                uris.add(Uri.fromFile(new File(combinedarrayList.get(i).getData())));
            }
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            shareIntent.setType("video/*");
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(Intent.createChooser(shareIntent, "Share"));
        }else{
            // The single-item path uses the video's stored MIME type rather than a wildcard.
            shareIntent.setAction(android.content.Intent.ACTION_SEND);
            shareIntent.setType(combinedarrayList.get(0).getMimeType());
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(combinedarrayList.get(0).getData())));
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getActivity().startActivity(Intent.createChooser(shareIntent, "Share"));
        }
    }

    /**
     * Removes one just-hidden video from the grid. vid must be in modelVideosList, and its index
     * is read before removal so the id list loses the same position.
     */
    public void justHidden(ModelVideos vid)
    {
        int prev = modelVideosList.indexOf(vid);
        modelVideosList.remove(vid);
        modelVideosArrayList.remove(prev);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapterVideos.notifyDataSetChanged();
            }
        });
    }

    /**
     * Inflates the activity_home menu, which holds the sort action.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Only action_sort is handled here. Other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_sort) {
            showSortingDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the four sort options with the stored choice checked. Picking one saves it and
     * re-sorts.
     */
    public void showSortingDialog() {
        // The position of each item is the value stored under KEY_SORTING and read by sort().
        // Position 3, date descending, is the default.
        final CharSequence[] items = {"Title", "Length", "Date added(Ascending)", "Date added(Descending)"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Sort by");
        // The checked item is the stored index, or 3 when nothing is stored yet.
        builder.setSingleChoiceItems(items, sharedPreferences.getInt(KEY_SORTING, 3), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The old value is read before the write so a change can be detected.
                int previousSortingNumber = sharedPreferences.getInt(KEY_SORTING, 3);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt(KEY_SORTING, which);
                editor.commit();

                // Picking the option that is already active saves it but does not re-sort.
                if(which != previousSortingNumber)
                {
                    sort();
                }

                // The alertDialog field holds the dialog built below so this listener can close
                // it.
                alertDialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Sorts modelVideosList by the stored choice, then rebuilds modelVideosArrayList in the same
     * order and notifies the adapter. It runs on the UI thread, where the adapter reads both lists.
     * An empty list is left untouched.
     */
    public void sort() {
        // With no rows, neither list is touched and the adapter is not notified.
        if (modelVideosList.size() != 0) {
            int whichSorting = sharedPreferences.getInt(Fragment_MyLibrary.KEY_SORTING, 3);

            // 0 sorts by title, 1 by length, 2 by date oldest first and 3 by date newest first.
            // Any other stored value leaves the order as it is, but the id list is still rebuilt.
            if (whichSorting == 0) {
                //----------------------------------------------by names...
                Collections.sort(modelVideosList, new Comparator<ModelVideos>() {
                    @Override
                    public int compare(ModelVideos o1, ModelVideos o2) {
                        String s1 = o1.getTitle();
                        String s2 = o2.getTitle();
                        // String.compareTo is case-sensitive, so all uppercase letters come before
                        // lowercase ones.
                        return s1.compareTo(s2);
                    }
                });
            } else if (whichSorting == 1) {
                //-------------------------------------------by length...
                Collections.sort(modelVideosList, new Comparator<ModelVideos>() {
                    @Override
                    public int compare(ModelVideos o1, ModelVideos o2) {
                        String s1 = o1.getDuration();
                        String s2 = o2.getDuration();
                        // s2 is compared with s1, so the longest video comes first. This works
                        // because every duration is "HH:MM:SS" with two digits in each field.
                        return s2.compareTo(s1);
                    }
                });
            } else if (whichSorting == 2) {
                //-------------------------------------------by date adde ascend...
                Collections.sort(modelVideosList, new Comparator<ModelVideos>() {
                    @Override
                    public int compare(ModelVideos o1, ModelVideos o2) {
                        int comp;
                        // DATE_TAKEN is compared as a string. A null value sorts after every
                        // other, and two nulls are equal.
                        if (o2.getDateTaken() != null && o1.getDateTaken() != null)
                            comp = o1.getDateTaken().compareTo(o2.getDateTaken());
                        else
                            comp = (o1.getDateTaken() == null ? 1 : 0) - (o2.getDateTaken() == null ? 1 : 0);
                        return comp;
                    }
                });
            } else if (whichSorting == 3) {
                //-------------------------------------------by date adde descend...
                Collections.sort(modelVideosList, new Comparator<ModelVideos>() {
                    @Override
                    public int compare(ModelVideos o1, ModelVideos o2) {
                        int comp;
                        // Only the non-null comparison is reversed. The null term is the same as
                        // in ascending order, so nulls still sort last.
                        if (o2.getDateTaken() != null && o1.getDateTaken() != null)
                            comp = o2.getDateTaken().compareTo(o1.getDateTaken());
                        else
                            comp = (o1.getDateTaken() == null ? 1 : 0) - (o2.getDateTaken() == null ? 1 : 0);
                        return comp;
                    }
                });
            }


            // Rebuilt after each sort so the id at each index matches the row at that index.
            modelVideosArrayList.clear();
            for (int iter = 0; iter < modelVideosList.size(); iter++) {
                modelVideosArrayList.add(modelVideosList.get(iter).getId());
            }

            // sort() already runs on the UI thread, so this runnable runs at once.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapterVideos.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * selToDelete keeps its own copy of the selection. deleteReceiver and onActivityResult() read
     * it later, after the service or the folder picker finishes.
     */
    public void deleteVidFiles(ArrayList<ModelVideos> combinedarrayList) {


        // Counts successful deletions on the direct path, for the result message.
        int deleted = 0;

        selToDelete = new ArrayList<>(combinedarrayList);

        // Up to API 20, files are deleted directly on this thread, and the list and MediaStore row
        // are updated for each success. The storage tree picker below needs API 21.
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            // Each success removes the row from both lists at the same index and deletes its
            // MediaStore row. A missing file or a failed delete leaves the row in the grid.
            for (int i = 0; i < selToDelete.size(); i++) {
                File file = new File(selToDelete.get(i).getData());
                if (file.exists()) {
                    if (file.delete()) {
                        deleted++;
                        Log.d("loggg", "deleted");
                        int prev = modelVideosList.indexOf(selToDelete.get(i));
                        modelVideosList.remove(selToDelete.get(i));
                        modelVideosArrayList.remove(prev);
                        // Removing the MediaStore row stops the next scan from listing the deleted
                        // file again.
                        ContentResolver contentResolver = getActivity().getContentResolver();
                        Uri pQueryUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, selToDelete.get(i).getId());
                        contentResolver.delete(pQueryUri, null, null);

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapterVideos.notifyDataSetChanged();
                            }
                        });
                    } else {
                        Log.d("loggg", "nooo fak");
                    }
                } else {
                    Log.d("loggg", "nooo existsssss");
                }
            }

            // Zero, all or some of the selection deleted picks the message, as deleteReceiver does
            // for the service path.
            if (deleted == 0) {
                Toast.makeText(getActivity(), "No files were deleted.", Toast.LENGTH_SHORT).show();
            } else if (deleted == selToDelete.size()) {
                Toast.makeText(getActivity(), "Successfully deleted.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Some files could not be deleted.", Toast.LENGTH_SHORT).show();
            }
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // A stored tree Uri under "sdPermissionURI"/"uri" means the user already picked the
            // storage root, so the picker is not shown again.
            SharedPreferences sharedPref = getActivity().getSharedPreferences("sdPermissionURI", 0);
            String value = sharedPref.getString("uri", "");

            // With no stored Uri, it explains the need and opens the document tree picker. The
            // deletion goes on in onActivityResult with request code 42 and the saved selToDelete.
            if (value.length() == 0) {

                final AlertDialog.Builder pDialog = new AlertDialog.Builder(getActivity());


                pDialog.setTitle("Please choose the root directory of your external storage (e.g: usbcard1) on the following screen to grand the app write permission.")
                        .setMessage("Beginning with Android 5.0 Lollipop, it may not be possible to remove or rename files on external storage " +
                                "without granting write permission to the app due to change of Android security policy." + "")
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                        // Started from the fragment, so the result comes back to
                                        // this fragment's onActivityResult.
                                        startActivityForResult(intent, 42);
                                    }
                                });

                pDialog.create().show();
                return;
            } else {

                Toast.makeText(getActivity(), "Deleting... Please wait.", Toast.LENGTH_SHORT).show();
                // Deletion runs in Service_DeleteFiles. Its result comes back through the
                // "com.broadcast.delete" broadcast handled by deleteReceiver, which updates the
                // lists.
                Intent intent = new Intent(getActivity(), Service_DeleteFiles.class);

                // Ids and file paths are sent as two lists in the same order, so index i in both
                // describes the same video.
                ArrayList<Integer> idList = new ArrayList<Integer>();
                ArrayList<String> dataList = new ArrayList<String>();
                for (int i = 0; i < selToDelete.size(); i++) {
                    idList.add(i, selToDelete.get(i).getId());
                    dataList.add(selToDelete.get(i).getData());
                }
                intent.putIntegerArrayListExtra("ids", idList);
                intent.putStringArrayListExtra("datas", dataList);
                getActivity().startService(intent);

            }

        }

    }


    /**
     * Handles the tree picker result only when it succeeds. A cancelled pick deletes nothing.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        if (requestCode == 42 && resultCode == Activity.RESULT_OK) {
            Uri uri = resultData.getData();
            // Saves the picked tree Uri as a string, so deleteVidFiles goes straight to the
            // service next time.
            SharedPreferences.Editor edit = getActivity().getSharedPreferences("sdPermissionURI", 0).edit();
            edit.putString("uri", uri.toString());
            edit.commit();

            Toast.makeText(getActivity(), "Deleting... Please wait.", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(getActivity(), Service_DeleteFiles.class);

            ArrayList<Integer> idList = new ArrayList<Integer>();
            ArrayList<String> dataList = new ArrayList<String>();
            // Uses the selection saved by deleteVidFiles before the picker opened, in the same
            // order as the "ids" and "datas" extras there.
            for (int i = 0; i < selToDelete.size(); i++) {
                idList.add(i, selToDelete.get(i).getId());
                dataList.add(selToDelete.get(i).getData());
            }
            intent.putIntegerArrayListExtra("ids", idList);
            intent.putStringArrayListExtra("datas", dataList);
            getActivity().startService(intent);

        }
    }

}
