/*
 * Scans MediaStore for videos off the UI thread, drops those whose ids are in the hidden table,
 * groups the rest by parent directory and shows one ModelFolders per directory through
 * AdapterFolders. onCreate opens the database, and onCreateView binds the adapter to the shared
 * modelFoldersList before calling askPermission. askPermission either runs the one-shot AsyncTask
 * at once or leaves it to onRequestPermissionsResult. onPostExecute refills that same list in
 * place. onDestroy cancels the task.
 */
package com.garvario.maxvideoplayer;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garvario.maxvideoplayer.FoldersList.AdapterFolders;
import com.garvario.maxvideoplayer.FoldersList.ModelFolders;
import com.garvario.maxvideoplayer.Helper.DatabaseClass;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lists the folders that hold MediaStore videos, hidden ones left out, one card per folder with up
 * to four of its videos as thumbnails. A card opens Activity_FolderVideos.
 */
public class Fragment_Folders extends Fragment {

    DatabaseClass database;
    RecyclerView recyclerView_folders;
    AdapterFolders adapterFolders;
    populateRecyclerView populateRecyclerView;
    /**
     * The adapter holds this very list object, so it is refilled with clear and addAll and never
     * reassigned; a new list would leave the adapter showing the old one.
     */
    ArrayList<ModelFolders> modelFoldersList = new ArrayList<>();
    /**
     * Of these columns, doInBackground reads only _ID and DATA; DATE_TAKEN is used only as the
     * sort key of the query.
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

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView, because the background task reads the hidden table
        // through it.
        database = new DatabaseClass(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_folders, container, false);
        recyclerView_folders = rootView.findViewById(R.id.recyclerView_foldersList);
        recyclerView_folders.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapterFolders = new AdapterFolders(modelFoldersList, getActivity(), recyclerView_folders);
        recyclerView_folders.setAdapter(adapterFolders);

        // An AsyncTask can be executed only once, so a fresh one is made each time the view is
        // created, before askPermission may run it.
        populateRecyclerView = new populateRecyclerView();
        askPermission();
        return rootView;
    }

    /**
     * As in Fragment_MyLibrary: the scan starts at once when both storage permissions are held,
     * else they are asked for with request code 597.
     */
    public void askPermission() {
        // && binds tighter than ||, so the scan runs below API 23, where permissions are granted
        // at install, or when both permissions are held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            populateRecyclerView.execute("");
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 597);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 597) {
            // Only the first result, READ_EXTERNAL_STORAGE, is checked. The PENDING check keeps a
            // task that already ran from being executed a second time, which AsyncTask refuses
            // with an exception.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (populateRecyclerView.getStatus() == AsyncTask.Status.PENDING)
                    populateRecyclerView.execute("");
            } else {
                Toast.makeText(getActivity(), "Permission was not granted. :(", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so a finished scan
        // never touches a destroyed view.
        populateRecyclerView.cancel(true);
        super.onDestroy();
    }

    /**
     * Groups the videos by the folder of their DATA path, newest DATE_TAKEN first, so each card
     * shows its newest videos.
     */
    private class populateRecyclerView extends AsyncTask<String, Void, ArrayList<ModelFolders>> {

        @Override
        protected ArrayList<ModelFolders> doInBackground(String... params) {
            // Hidden ids are gathered first so each MediaStore row can be skipped by its _ID;
            // contains on this list is a linear search per row.
            ArrayList<Integer> hiddenIdList = new ArrayList<>();
            Cursor cursor = database.getAllHiddenData();
            while (cursor.moveToNext()) {
                hiddenIdList.add(cursor.getInt(cursor.getColumnIndex(DatabaseClass.KEY_VIDEO_ID)));
            }
            cursor.close();

            // LinkedHashMap keeps insertion order, and rows arrive newest first. So folders come
            // out ordered by their newest visible video, and each folder's paths are newest first.
            // Example: if party.mp4 in Family is newest, Family is the first entry.
            Map<String, ArrayList<String>> folders = new LinkedHashMap<>();
            cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    mProjection, null, null, MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC");
            // A null cursor yields an empty result and so an empty list.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (hiddenIdList.contains(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID))))
                        continue;
                    String data = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                    // The folder key is the full parent path; for example, /sdcard/Trips/beach.mp4
                    // gives /sdcard/Trips.
                    String folder = new File(data).getParent();
                    if (!folders.containsKey(folder))
                        folders.put(folder, new ArrayList<String>());
                    folders.get(folder).add(data);
                }
                cursor.close();
            }

            ArrayList<ModelFolders> result = new ArrayList<>();
            for (Map.Entry<String, ArrayList<String>> folder : folders.entrySet()) {
                ArrayList<String> videos = folder.getValue();
                // Slots past the folder's video count hold "" rather than null. For example, a
                // folder with 2 videos gives {v0, v1, "", ""}.
                String[] bmp = new String[4];
                for (int i = 0; i < 4; i++)
                    bmp[i] = i < videos.size() ? videos.get(i) : "";
                // The display name is the last segment of the folder path. The count is the full
                // number of videos, not capped at the four thumbnails.
                result.add(new ModelFolders(folder.getKey(), new File(folder.getKey()).getName(),
                        bmp[0], bmp[1], bmp[2], bmp[3], videos.size()));
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<ModelFolders> result) {
            // Swaps the contents on the UI thread, then tells the adapter that the whole list
            // changed.
            modelFoldersList.clear();
            modelFoldersList.addAll(result);
            adapterFolders.notifyDataSetChanged();
        }
    }
}
