/*
 * Lists the videos stored under one folder path, newest first, and leaves out those whose ids are
 * recorded as hidden in the local database. onCreate reads the folder path and title from the
 * intent extras and builds the adapter over modelVideosList and modelAllContentList.
 * populateHiddenData then loads the hidden ids and calls askPermission, which starts LongOperation
 * once storage read access is available. LongOperation queries MediaStore on a background thread
 * and posts each row to the shared lists on the UI thread. It then makes a second pass to find and
 * decode thumbnails and refresh those rows. Cursor column indexes are kept in SharedPreferences
 * between runs through loadMap and saveMap.
 */
package com.garvario.maxvideoplayer.FolderVideosList;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.garvario.maxvideoplayer.Fragment_MyLibrary;
import com.garvario.maxvideoplayer.Helper.DatabaseClass;
import com.garvario.maxvideoplayer.R;
import com.garvario.maxvideoplayer.VideosList.ModelVideos;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class Activity_FolderVideos extends AppCompatActivity {

    RecyclerView recyclerView_folderVideosList;
    DatabaseClass database;
    /**
     * Video ids read from the hidden table by populateHiddenData. LongOperation skips any
     * MediaStore row whose _ID is in this list, so the list must be filled before a scan starts.
     */
    ArrayList<Integer> hiddenIdList = new ArrayList<>();
    /**
     * Columns read by LongOperation; ColumnIndexCache maps each of these names to its index in a
     * cursor built from this projection.
     */
    String[] mProjection = {MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATA};

    SharedPreferences sharedPreferences;
    /**
     * Cursor of the current scan; it is set and closed inside doInBackground and is null again
     * after a scan that got a cursor.
     */
    Cursor mCursor1;
    /**
     * Folder whose videos are listed, taken from the folderPath extra and used as the LIKE prefix
     * in doInBackground.
     */
    String path;
    AdapterFolderVideos adapterFolderVideos;
    /**
     * Holds video ids in the same order as modelVideosList. The adapter passes this list to the
     * player together with a row position.
     */
    ArrayList<Integer> modelAllContentList = new ArrayList<>();
    /**
     * Rows shown by the adapter, which holds this same list object, so rows added here appear
     * after a notify call.
     */
    ArrayList<ModelVideos> modelVideosList = new ArrayList<>();

    /**
     * Only the thumbnail file path is read from the thumbnails table.
     */
    public static String[] thumbColumns = {MediaStore.Video.Thumbnails.DATA};


    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to be assigned before theme(), which reads its flag from these preferences.
        sharedPreferences = getSharedPreferences("sortingPrefs", Context.MODE_PRIVATE);

        // setTheme must run before setContentView so that the inflated views, and the adapter's
        // lookup of its placeholder attribute, use the chosen theme.
        theme();
        setContentView(R.layout.activity_folder_videos);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Both extras are required: getExtras() returns null for an intent without extras, so
        // starting this activity without them fails here with a NullPointerException.
        path = getIntent().getExtras().getString("folderPath");
        getSupportActionBar().setTitle(getIntent().getExtras().getString("folderName"));

        database = new DatabaseClass(this);
        recyclerView_folderVideosList = findViewById(R.id.recyclerView_folderVideosList);
        recyclerView_folderVideosList.setLayoutManager(new LinearLayoutManager(this));
        recyclerView_folderVideosList.setItemViewCacheSize(20);
        recyclerView_folderVideosList.setDrawingCacheEnabled(true);
        recyclerView_folderVideosList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The lists themselves are passed, not copies, so every change the scan makes is what the
        // adapter reads.
        adapterFolderVideos = new AdapterFolderVideos(modelVideosList, modelAllContentList, this, recyclerView_folderVideosList);
        recyclerView_folderVideosList.setAdapter(adapterFolderVideos);
        // Starts the load chain: hidden ids first, then the permission check, then the scan.
        populateHiddenData();


    }


    /**
     * Reloads the hidden ids and then calls askPermission, so each call also starts a fresh scan
     * once permission allows it.
     */
    public void populateHiddenData() {
        hiddenIdList.clear();

        Cursor cursor = database.getAllHiddenData();
        // The count is checked first because the do-while would otherwise read a row before
        // checking that one exists.
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                hiddenIdList.add(cursor.getInt(cursor.getColumnIndex("video_id")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        askPermission();
    }

    /**
     * Below API level M, storage permission is granted at install, so the scan starts at once.
     * From M on, it starts here only if read access is already held, and otherwise from
     * onRequestPermissionsResult.
     */
    public void askPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            new LongOperation().execute("");
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // 567 is the request code that onRequestPermissionsResult matches. Write access is
            // requested together with read, but only the first result, read, decides what happens.
            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 567);
        } else {
            new LongOperation().execute("");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    @SuppressLint("WrongConstant")
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case 567: {
                // Only grantResults[0], the read permission, is checked. An empty array means the
                // request was cancelled and is treated as a denial, which leaves the list empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new LongOperation().execute("");
                } else {
                    Toast.makeText(this, "Permission was not granted. :(", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Scans MediaStore for the folder on a background thread. Each change to the adapter's lists
     * is posted to the UI thread in row order, so a position in scanned matches the same position
     * in modelVideosList.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {
        // This run's rows in cursor order. The lists that the adapter reads are changed only on
        // the UI thread.
        ArrayList<ModelVideos> scanned = new ArrayList<>();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected String doInBackground(String... strings) {

            // LIKE matches DATA that starts with the folder path and a '/', so subfolders are
            // included and sibling folders are not. '\', '%' and '_' in the path are escaped to
            // match only themselves. Results come newest first by DATE_TAKEN.
            mCursor1 = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mProjection, MediaStore.Video.Media.DATA + " like? escape '\\'", new String[]{path.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "/%"}, MediaStore.Video.Media.DATE_TAKEN + " DESC");

            // The adapter holds these same list objects, so they are cleared and added to on the
            // UI thread, where it reads them.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    modelVideosList.clear();
                    modelAllContentList.clear();
                    adapterFolderVideos.notifyDataSetChanged();
                }
            });

            // ContentResolver.query can return null; in that case nothing is added and the list
            // stays empty after the clear.
            if (mCursor1 != null) {
                mCursor1.moveToFirst();

                ColumnIndexCache cache = new ColumnIndexCache();
                // Starts from the column indexes saved by an earlier run; a name not yet stored is
                // looked up on this cursor and added to the map.
                cache.mMap = loadMap();
                Log.d("kkkk", cache.mMap.size() + "");

                // moveToFirst on an empty cursor returns false, so the row count is what guards
                // the do-while.
                if (mCursor1.getCount() > 0) {
                    do {
                        int id = mCursor1.getInt(cache.getColumnIndex(mCursor1, MediaStore.Video.Media._ID));
                        // continue in a do-while jumps to the moveToNext condition, so a hidden
                        // row is skipped without ending the loop.
                        if (hiddenIdList.contains(id)) {
                            continue;
                        }
                        long size = mCursor1.getLong(cache.getColumnIndex(mCursor1, MediaStore.Video.Media.SIZE));
                        String title = mCursor1.getString(cache.getColumnIndex(mCursor1, MediaStore.Video.Media.TITLE));
                        String datetime = mCursor1.getString(cache.getColumnIndex(mCursor1, MediaStore.Video.Media.DATE_TAKEN));
                        String mimeType = mCursor1.getString(cache.getColumnIndex(mCursor1, MediaStore.Video.Media.MIME_TYPE));
                        String duration = mCursor1.getString(cache.getColumnIndex(mCursor1, MediaStore.Video.Media.DURATION));
                        String videoPath = mCursor1.getString(cache.getColumnIndex(mCursor1, MediaStore.Video.Media.DATA));
                        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                        Log.d("vvideoos", duration + "");


                        // A missing or blank duration becomes 0 so that parseInt below does not
                        // throw; such a row shows 00:00:00.
                        if (duration == null) {
                            duration = "0";
                        } else if (duration.trim().equals("")) {
                            duration = "0";

                        }
                        // Milliseconds are split into fields. For example, 3725000 is 3725 s,
                        // giving seconds 5, minutes 62 % 60 = 2 and hours 1, shown as 01:02:05.
                        // Hours wrap at 24, so 25 hours shows as 01.
                        long seconds = (Integer.parseInt(duration) / 1000) % 60;
                        long minutes = (Integer.parseInt(duration) / (1000 * 60)) % 60;
                        long hours = (Integer.parseInt(duration) / (1000 * 60 * 60)) % 24;
                        String durationText = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
                        String sizeText = bytesToHuman(size);

                        // The title gets the extension MimeTypeMap gives for the MIME type, so
                        // clip with video/mp4 becomes clip.mp4; with no mapping, the bare title is
                        // used.
                        final ModelVideos video = new ModelVideos(id, sizeText, 0, 0, title + (extension == null ? "" : "." + extension), datetime, videoPath, null, durationText, 0xc8c8c8, "", mimeType);
                        scanned.add(video);
                        // Each row is posted on its own, so the list grows on screen while the
                        // cursor is still being read.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                modelVideosList.add(video);
                                modelAllContentList.add(id);
                                adapterFolderVideos.notifyDataSetChanged();
                            }
                        });

                    } while (mCursor1.moveToNext());
                }

                // Second pass, run after every row has been posted, so the list appears before any
                // bitmap is decoded. The ModelVideos objects here are the same ones held in
                // modelVideosList, so setting their fields changes what the adapter binds.
                for (int i = 0; i < scanned.size(); i++) {
                    String thumbnailPath = "";

                    Cursor thumbCursor;
                    thumbCursor = getContentResolver().query(
                            MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, MediaStore.Video.Thumbnails.VIDEO_ID + " = " + scanned.get(i).getId(), null, null);

                    if (thumbCursor.moveToFirst()) {
                        thumbnailPath = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                    }
                    if (thumbCursor != null) {
                        thumbCursor.close();
                    }

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize 4 decodes at a quarter of the width and height, which is one
                    // sixteenth of the pixels. An empty or unreadable path gives a null bitmap.
                    options.inSampleSize = 4;
                    Bitmap bm = BitmapFactory.decodeFile(thumbnailPath, options);

                    scanned.get(i).setBmpPath(thumbnailPath);
                    scanned.get(i).setBmp(bm);
                    scanned.get(i).setCardColor(0xc8c8c8);
                    // i is also the row's adapter position, because rows were added in this order
                    // right after the list was cleared.
                    final int finalI = i;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapterFolderVideos.notifyItemChanged(finalI);
                        }
                    });
                }
                // Saves the column indexes, including any found in this run, for the next scan to
                // reuse; clear only empties the in-memory copy.
                saveMap(cache.mMap);
                cache.clear();


                if (mCursor1 != null) {
                    mCursor1.close();
                    mCursor1 = null;
                }
            }

            Log.d("vvideoos", scanned.size() + " ");


            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Stores the name-to-index map as one JSON string under My_map in the MyVariables preferences,
     * replacing any earlier value. commit writes synchronously before it returns.
     */
    private void saveMap(ArrayMap<String, Integer> map) {

        SharedPreferences pSharedPref = getSharedPreferences("MyVariables",
                Context.MODE_PRIVATE);
        if (pSharedPref != null) {
            JSONObject jsonObject = new JSONObject(map);
            String jsonString = jsonObject.toString();
            SharedPreferences.Editor editor = pSharedPref.edit();
            editor.remove("My_map").commit();
            editor.putString("My_map", jsonString);
            editor.commit();
        }
    }

    /**
     * Reads the JSON written by saveMap back into a map; with nothing saved, it parses an empty
     * object and returns an empty map. Any exception is printed, and the entries read before it
     * are still returned.
     */
    private ArrayMap<String, Integer> loadMap() {
        ArrayMap<String, Integer> outputMap = new ArrayMap<>();
        SharedPreferences pSharedPref = getSharedPreferences("MyVariables",
                Context.MODE_PRIVATE);
        try {
            if (pSharedPref != null) {
                String jsonString = pSharedPref.getString("My_map", (new JSONObject()).toString());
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

    /**
     * Picks the largest binary unit not above the size and formats the size divided by that unit
     * with Fragment_MyLibrary.floatForm. For example, 1536 gives floatForm(1.5) followed by KB,
     * and 500 gives floatForm(500) followed by BYTE.
     */
    public static String bytesToHuman(long size) {

        String returnString = "";

        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        long tb = gb * 1024;
        long pb = tb * 1024;
        long eb = pb * 1024;

        if (size < kb) {
            returnString = Fragment_MyLibrary.floatForm(size) + " BYTE";
        } else if (size >= kb && size < mb) {
            returnString = Fragment_MyLibrary.floatForm((double) size / kb) + " KB";
        } else if (size >= mb && size < gb) {
            returnString = Fragment_MyLibrary.floatForm((double) size / mb) + " MB";
        } else if (size >= gb && size < tb) {
            returnString = Fragment_MyLibrary.floatForm((double) size / gb) + " GB";
        } else if (size >= tb && size < pb) {
            returnString = Fragment_MyLibrary.floatForm((double) size / tb) + " TB";
        } else if (size >= pb && size < eb) {
            returnString = Fragment_MyLibrary.floatForm((double) size / pb) + " PB";
        } else if (size >= eb) {
            returnString = Fragment_MyLibrary.floatForm((double) size / eb) + " EB";
        } else {
            returnString = "???";
        }
        return returnString;
    }

    /**
     * Remembers each column's index by name so that Cursor.getColumnIndex runs once per name. A
     * name the cursor lacks is stored and returned as -1.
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Uses the dark theme unless the theme preference is stored as false; a missing value counts
     * as dark.
     */
    public void theme() {

        if (sharedPreferences.getBoolean("theme", true)) {
            setTheme(R.style.ActionBarThemedDark);
        } else {
            setTheme(R.style.ActionBarThemedLight);
        }
    }
}
