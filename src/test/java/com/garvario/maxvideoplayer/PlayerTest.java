package com.garvario.maxvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.VideoView;

import com.garvario.maxvideoplayer.Helper.DatabaseClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;

import phone.PhoneApplication;
import phone.ShadowPhoneVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Test
    public void libraryListsThePhonesVideosAndATapPlaysThemInTurn() throws Exception {
        Uri older = Videos.put("Trips", "beach.mp4", 5);
        Uri newer = Videos.put("Trips", "city.mp4", 3);
        Activity_Home home = Videos.home();

        RecyclerView grid = Videos.list(home, R.id.recyclerView_videosList);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Newest first: the default sort is by date taken, descending.
        assertEquals("city.mp4", Videos.text(grid, 0, R.id.tv_title));
        assertEquals("beach.mp4", Videos.text(grid, 1, R.id.tv_title));
        assertEquals("00:00:05", Videos.text(grid, 1, R.id.tv_duration));
        assertEquals("132 BYTE", Videos.text(grid, 1, R.id.tv_resolution));

        Videos.row(grid, 1).performClick();
        Activity_Player player = play(shadowOf(home).getNextStartedActivity());
        assertEquals(5000, player.duration);
        assertEquals(Videos.id(older), player.currentVideoId);
        assertEquals(1, new DatabaseClass(RuntimeEnvironment.getApplication()).getAHistoryData(Videos.id(older)).getCount());

        // Completion plays the next video, wrapping from the last back to the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        PhoneApplication.settle();
        assertEquals(Videos.id(newer), player.currentVideoId);
        assertEquals(3000, player.duration);
        assertTrue(playerOf(player).isPlaying());
    }

    static Activity_Player play(Intent intent) {
        Activity_Player player = Robolectric.buildActivity(Activity_Player.class, intent).setup().get();
        PhoneApplication.settle();
        return player;
    }

    static android.media.MediaPlayer playerOf(Activity_Player player) {
        VideoView videoView = player.findViewById(R.id.videoView);
        return ((ShadowPhoneVideoView) Shadow.extract(videoView)).getPlayer();
    }
}
