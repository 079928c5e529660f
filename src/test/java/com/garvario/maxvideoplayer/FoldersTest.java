/*
 * Robolectric tests that insert MediaStore rows through the Videos helper. The first test walks
 * from the folder list into Activity_FolderVideos and then into the player, checking order, counts
 * and that hidden videos are left out. The second test opens a folder whose name contains an
 * underscore and expects only that folder's own video.
 */
package com.garvario.maxvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.garvario.maxvideoplayer.FolderVideosList.Activity_FolderVideos;
import com.garvario.maxvideoplayer.Helper.DatabaseClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;

import phone.PhoneApplication;

@RunWith(RobolectricTestRunner.class)
public class FoldersTest {

    @Test
    public void foldersOpenTheirOwnVideosAndHiddenOnesStayOut() throws Exception {
        // Later puts count as newer, which the order assertions below rely on; the third argument
        // is the duration in seconds, as the "00:00:03" check shows.
        int beach = Videos.id(Videos.put("Trips", "beach.mp4", 5));
        int city = Videos.id(Videos.put("Trips", "city.mp4", 3));
        Videos.put("Family", "party.mp4", 12);
        int secret = Videos.id(Videos.put("Secret", "diary.mp4", 7));
        Activity_Home home = Videos.start().get();
        // The video is hidden after the activity starts but before the folder list is opened, so
        // the folder scan sees it in the hidden table.
        new DatabaseClass(home).insertHiddenData(secret, "diary.mp4", "", "1");

        Videos.drawer(home, R.id.nav_folders);
        assertEquals("Folders", home.getSupportActionBar().getTitle());
        RecyclerView folders = Videos.list(home, R.id.recyclerView_foldersList);
        // Secret drops out because its only video is hidden, which leaves Family and Trips.
        assertEquals(2, folders.getAdapter().getItemCount());
        // Newest first: Family holds the newest video that is not hidden.
        assertEquals("Family", Videos.text(folders, 0, R.id.tv_title));
        assertEquals("1 items", Videos.text(folders, 0, R.id.tv_noOfItems));
        assertEquals("Trips", Videos.text(folders, 1, R.id.tv_title));
        assertEquals("2 items", Videos.text(folders, 1, R.id.tv_noOfItems));

        // Opens Trips, the second row.
        Videos.row(folders, 1).performClick();
        // The folder's videos load in the background; they reach the list on the UI thread.
        ActivityController<Activity_FolderVideos> opened = Robolectric.buildActivity(Activity_FolderVideos.class, shadowOf(home).getNextStartedActivity()).setup();
        PhoneApplication.work();
        // After work() but before settle(), the list must still be empty, which shows the rows
        // arrive by a post to the main thread.
        assertEquals(0, opened.get().<RecyclerView>findViewById(R.id.recyclerView_folderVideosList).getAdapter().getItemCount());
        PhoneApplication.settle();
        Activity_FolderVideos trips = opened.get();
        assertEquals("Trips", trips.getSupportActionBar().getTitle());
        RecyclerView videos = Videos.list(trips, R.id.recyclerView_folderVideosList);
        assertEquals(2, videos.getAdapter().getItemCount());
        // Row 0 is city.mp4, the newer video, and its 3-second duration is the part after " | ".
        assertEquals("00:00:03", Videos.text(videos, 0, R.id.tv_sizedur).split(" \\| ")[1]);

        Videos.row(videos, 1).performClick();
        Intent play = shadowOf(trips).getNextStartedActivity();
        assertEquals(Activity_Player.class.getName(), play.getComponent().getClassName());
        // The playlist is the whole folder, newest first, and the tapped row 1 is beach, so the
        // index is 1.
        assertEquals(Arrays.asList(city, beach), play.getIntegerArrayListExtra("array"));
        assertEquals(1, play.getIntExtra("video", -1));
    }

    @Test
    public void aFolderListsNoVideoOfAFolderWhosePathItsOwnMatches() throws Exception {
        Uri mine = Videos.put("Trip_", "mine.mp4", 5);
        Videos.put("Trips", "other.mp4", 5);
        Videos.put("Trip_2", "next.mp4", 5);
        Videos.grantStorage();
        // The folder path is taken from the stored video, so it matches what MediaStore holds.
        Intent intent = new Intent().putExtra("folderPath", new File(Videos.data(mine)).getParent()).putExtra("folderName", "Trip_");
        Activity_FolderVideos folder = Videos.open(Activity_FolderVideos.class, intent);

        RecyclerView videos = Videos.list(folder, R.id.recyclerView_folderVideosList);
        // Trips and Trip_2 differ from Trip_ only where a single-character or prefix match would
        // not tell them apart, so only mine.mp4 may appear.
        assertEquals(1, videos.getAdapter().getItemCount());
        assertEquals("mine.mp4", Videos.text(videos, 0, R.id.tv_title));
    }
}
