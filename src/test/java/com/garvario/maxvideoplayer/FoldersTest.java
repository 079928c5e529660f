package com.garvario.maxvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.garvario.maxvideoplayer.FolderVideosList.Activity_FolderVideos;
import com.garvario.maxvideoplayer.Helper.DatabaseClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FoldersTest {

    @Test
    public void foldersOpenTheirOwnVideosAndHiddenOnesStayOut() throws Exception {
        int beach = Videos.id(Videos.put("Trips", "beach.mp4", 5));
        int city = Videos.id(Videos.put("Trips", "city.mp4", 3));
        Videos.put("Family", "party.mp4", 12);
        int secret = Videos.id(Videos.put("Secret", "diary.mp4", 7));
        Activity_Home home = Videos.start().get();
        new DatabaseClass(home).insertHiddenData(secret, "diary.mp4", "", "1");

        Videos.drawer(home, R.id.nav_folders);
        assertEquals("Folders", home.getSupportActionBar().getTitle());
        RecyclerView folders = Videos.list(home, R.id.recyclerView_foldersList);
        assertEquals(2, folders.getAdapter().getItemCount());
        // Newest first: Family holds the newest video that is not hidden.
        assertEquals("Family", Videos.text(folders, 0, R.id.tv_title));
        assertEquals("1 items", Videos.text(folders, 0, R.id.tv_noOfItems));
        assertEquals("Trips", Videos.text(folders, 1, R.id.tv_title));
        assertEquals("2 items", Videos.text(folders, 1, R.id.tv_noOfItems));

        Videos.row(folders, 1).performClick();
        Activity_FolderVideos trips = Videos.open(Activity_FolderVideos.class, shadowOf(home).getNextStartedActivity());
        assertEquals("Trips", trips.getSupportActionBar().getTitle());
        RecyclerView videos = Videos.list(trips, R.id.recyclerView_folderVideosList);
        assertEquals(2, videos.getAdapter().getItemCount());
        assertEquals("00:00:03", Videos.text(videos, 0, R.id.tv_sizedur).split(" \\| ")[1]);

        Videos.row(videos, 1).performClick();
        Intent play = shadowOf(trips).getNextStartedActivity();
        assertEquals(Activity_Player.class.getName(), play.getComponent().getClassName());
        assertEquals(Arrays.asList(city, beach), play.getIntegerArrayListExtra("array"));
        assertEquals(1, play.getIntExtra("video", -1));
    }
}
