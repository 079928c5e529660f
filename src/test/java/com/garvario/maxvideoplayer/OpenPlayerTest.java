/*
 * Opens Activity_OpenPlayer with ACTION_VIEW intents, as another app would, and checks the title,
 * the duration, playback, and which cases write a history row. A MediaStore content URI writes
 * one, while a file URI and a video already in the hidden table write none.
 */
package com.garvario.maxvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.garvario.maxvideoplayer.Helper.DatabaseClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpenPlayerTest {

    @Test
    public void contentUriFromAnotherAppPlaysAndGoesIntoHistory() throws Exception {
        Uri video = Videos.put("Trips", "beach.mp4", 5);
        Activity_OpenPlayer player = open(video);

        assertEquals("beach.mp4", ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(5000, player.duration);
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals(1, history().getAHistoryData(Videos.id(video)).getCount());
    }

    @Test
    public void fileUriPlaysUnderItsFileNameWithoutHistory() throws Exception {
        Uri video = Videos.put("Trips", "beach.mp4", 5);
        Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(video, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        row.moveToFirst();
        Uri file = Uri.parse("file://" + row.getString(0));
        Activity_OpenPlayer player = open(file);

        assertEquals(file.getLastPathSegment(), ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(5000, player.duration);
        assertEquals(0, history().getAllHistoryData().getCount());
    }

    @Test
    public void hiddenVideoWritesNoHistory() throws Exception {
        Uri video = Videos.put("Trips", "beach.mp4", 5);
        // Marking the video hidden before it is opened is the only difference from the first test,
        // and it must leave the history table empty.
        history().insertHiddenData(Videos.id(video), "beach.mp4", "", "1");
        open(video);
        assertEquals(0, history().getAllHistoryData().getCount());
    }

    /**
     * Storage permissions are granted before every launch made through this helper.
     */
    static Activity_OpenPlayer open(Uri uri) {
        Videos.grantStorage();
        return Videos.open(Activity_OpenPlayer.class, new Intent(Intent.ACTION_VIEW, uri));
    }

    static DatabaseClass history() {
        return new DatabaseClass(RuntimeEnvironment.getApplication());
    }
}
