/*
 * Deletes a batch of video files given as two parallel intent extras, ids and datas, where entry i
 * of each refers to the same video. DeleteTask works through them on a background thread. For each
 * file it first tries a DocumentFile walk from a saved tree URI, falls back to deleting the path
 * directly, and removes the MediaStore row of each file it deletes. The deleted ids are broadcast
 * locally as deletedIDs on com.broadcast.delete, and the service then stops itself. While one
 * batch runs, further start requests are refused with a toast.
 */
package com.garvario.maxvideoplayer;

import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.provider.DocumentFile;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class Service_DeleteFiles extends Service {

    ArrayList<Integer> ids_array = new ArrayList<>();
    ArrayList<String> datas_array = new ArrayList<>();
    ArrayList<Integer> deleted_array = new ArrayList<>();
    /**
     * Set when a batch starts; a request that arrives while it is true is dropped rather than
     * queued.
     */
    boolean running = false;
    Context context;

    public Service_DeleteFiles() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (running) {
            Toast.makeText(this, "Some files are being deleted, please wait.", Toast.LENGTH_SHORT).show();
        } else {
            running = true;
            // Both extras must be present, and datas must be at least as long as ids, since the
            // loop indexes datas by the size of ids.
            ids_array = intent.getIntegerArrayListExtra("ids");
            datas_array = intent.getStringArrayListExtra("datas");
            new DeleteTask().execute();
        }

        // A batch is not started again after the process is killed: the system would restart it
        // with no intent.
        return START_NOT_STICKY;
    }

    private class DeleteTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected String doInBackground(String... strings) {

            // Tree URI stored for the removable volume, or an empty string when none has been
            // saved. With none, every file is deleted directly.
            SharedPreferences sharedPreferences = getSharedPreferences("sdPermissionURI", Context.MODE_PRIVATE);
            Uri sdTreeUri = Uri.parse(sharedPreferences.getString("uri", ""));

            for (int i = 0; i < ids_array.size(); i++) {
                // The walk starts again from the tree root for each file.
                DocumentFile documentFile = sdTreeUri.toString().isEmpty() ? null : DocumentFile.fromTreeUri(context, sdTreeUri);
                // For example, /storage/XXXX-XXXX/Movies/a.mp4 splits into "", storage, XXXX-XXXX,
                // Movies and a.mp4, so the walk looks up Movies and then a.mp4.
                String[] parts = datas_array.get(i).split("\\/");

                // Skip the leading "", "storage" and volume parts and walk down from the tree root
                for (int j = 3; j < parts.length; j++) {
                    // Once a name is not found, documentFile stays null and the file falls back to
                    // a direct delete.
                    if (documentFile != null)
                        documentFile = documentFile.findFile(parts[j]);
                }

                if (documentFile == null) {
                    Log.d("deleting..", "external file does not exists or no permission " + i);

                    File f = new File(datas_array.get(i));
                    // A path that no longer exists is skipped, and its id is not reported as
                    // deleted.
                    if (f.exists()){
                        if (f.delete()) {
                            deleted_array.add(ids_array.get(i));
                            Log.d("deleting..", "deleted a internal file " + i);
                            // The MediaStore row is removed only after the file itself is gone.
                            getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ids_array.get(i)), null, null);
                        } else {
                            Log.d("deleting..", "could not delete a internal file " + i);
                            // A failed direct delete clears the stored tree URI in preferences;
                            // later files in this batch still use the value read at the start.
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("uri", "");
                            editor.commit();
                        }
                    }

                } else {
                    if (documentFile.delete()) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Stores the same tree URI again after a successful delete.
                        editor.putString("uri", sdTreeUri.toString());
                        editor.commit();
                        deleted_array.add(ids_array.get(i));
                        Log.d("deleting..", "deleted an external file " + i);
                        getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ids_array.get(i)), null, null);
                    }
                }
            }
            Intent intent = new Intent("com.broadcast.delete");
            // Sent through LocalBroadcastManager, so only receivers in this app's process get the
            // list.
            intent.putExtra("deletedIDs", deleted_array);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

            // Runs on the UI thread after the broadcast. Stopping ends this instance, so a later
            // start creates a new one whose running flag is false.
            stopSelf();

        }


    }

}
