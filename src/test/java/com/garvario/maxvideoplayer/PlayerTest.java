/*
 * Drives Activity_Player from the library grid and from direct intents that carry a "video" index
 * into an "array" of MediaStore ids. It then checks playback, history, saved resume positions, the
 * tip and lock overlays, double-tap seeking and the duration format. The MediaPlayer is reached
 * through the VideoView's shadow, and PhoneApplication.pass advances time so that completion,
 * periodic saves and tap windows can happen.
 */
package com.garvario.maxvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.VideoView;

import com.garvario.maxvideoplayer.Helper.DatabaseClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import phone.PhoneApplication;
import phone.ShadowPhoneVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Test
    public void libraryListsThePhonesVideosAndATapPlaysThemInTurn() throws Exception {
        // Each put is dated a minute after the one before, so city.mp4 is newer than beach.mp4.
        Uri older = Videos.put("Trips", "beach.mp4", 5);
        Uri newer = Videos.put("Trips", "city.mp4", 3);
        Activity_Home home = Videos.home();

        RecyclerView grid = Videos.list(home, R.id.recyclerView_videosList);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Newest first: the default sort is by date taken, descending.
        assertEquals("city.mp4", Videos.text(grid, 0, R.id.tv_title));
        assertEquals("beach.mp4", Videos.text(grid, 1, R.id.tv_title));
        assertEquals("00:00:05", Videos.text(grid, 1, R.id.tv_duration));
        // Each generated file is a 16-byte ftyp box plus a 116-byte moov box, 132 bytes in all,
        // which the grid shows as bytes because it is under 1 KB.
        assertEquals("132 BYTE", Videos.text(grid, 1, R.id.tv_resolution));

        // Row 1 is beach.mp4, the last in the list, so its completion has to wrap around to row 0.
        Videos.row(grid, 1).performClick();
        Activity_Player player = Videos.open(Activity_Player.class, shadowOf(home).getNextStartedActivity());
        assertEquals(5000, player.duration);
        assertEquals(Videos.id(older), player.currentVideoId);
        assertEquals(1, new DatabaseClass(RuntimeEnvironment.getApplication()).getAHistoryData(Videos.id(older)).getCount());

        // Completion plays the next video, wrapping from the last back to the first.
        PhoneApplication.pass(Duration.ofSeconds(6));
        PhoneApplication.settle();
        assertEquals(Videos.id(newer), player.currentVideoId);
        assertEquals(3000, player.duration);
        assertTrue(playerOf(player).isPlaying());
    }

    @Test
    public void resumesAnEarlierPositionButRestartsNearTheEnd() throws Exception {
        // A 120-second video means 115000 ms is 5 s from the end, while 90000 ms is well before
        // it.
        int id = Videos.id(Videos.put("Trips", "talk.mp4", 120));
        Videos.grantStorage();
        DatabaseClass database = new DatabaseClass(RuntimeEnvironment.getApplication());
        Intent intent = new Intent().putExtra("video", 0).putIntegerArrayListExtra("array", new ArrayList<>(Arrays.asList(id)));

        database.insertVideoTimeData(id, 115000);
        ActivityController<Activity_Player> first = Robolectric.buildActivity(Activity_Player.class, intent).setup();
        PhoneApplication.settle();
        // With 115 s saved, the player starts from the beginning and shows no resume toast.
        assertTrue(playerOf(first.get()).getCurrentPosition() < 1000);
        assertNull(ShadowToast.getTextOfLatestToast());
        first.pause();

        // This uses update rather than insert because the row for this id already exists from the
        // insert above.
        database.updateVideoTimeData(id, 90000);
        Activity_Player player = Videos.open(Activity_Player.class, intent);
        assertTrue(playerOf(player).getCurrentPosition() >= 90000);
        assertEquals("Video has been resumed.", ShadowToast.getTextOfLatestToast());

        // Playing on, the position is saved every 451 ticks: ticks wait for frames, about 7 s.
        PhoneApplication.pass(Duration.ofSeconds(8));
        Cursor saved = database.getAVideoTimeData(id);
        saved.moveToFirst();
        // A value over 92000 shows that the position moved more than 2 s past the resumed 90000
        // and was written back.
        assertTrue(saved.getInt(saved.getColumnIndex("seek")) > 92000);
    }

    @Test
    public void tipLockPauseAndDoubleTapSkip() throws Exception {
        int id = Videos.id(Videos.put("Trips", "talk.mp4", 120));
        Videos.grantStorage();
        Activity_Player player = Videos.open(Activity_Player.class, new Intent().putExtra("video", 0).putIntegerArrayListExtra("array", new ArrayList<>(Arrays.asList(id))));
        MediaPlayer media = playerOf(player);

        // The tip overlay shows on a fresh install, before firstTipDone is set.
        assertEquals(View.VISIBLE, player.findViewById(R.id.rellay_tip).getVisibility());
        player.findViewById(R.id.btn_gotit).performClick();
        assertEquals(View.GONE, player.findViewById(R.id.rellay_tip).getVisibility());
        assertTrue(player.getSharedPreferences("sharedPrefs", 0).getBoolean("firstTipDone", false));

        player.findViewById(R.id.btn_pause).performClick();
        assertFalse(media.isPlaying());
        player.findViewById(R.id.btn_play).performClick();
        assertTrue(media.isPlaying());

        player.findViewById(R.id.btn_lock).performClick();
        assertEquals(View.INVISIBLE, player.findViewById(R.id.relativeLayout_controls).getVisibility());
        player.onBackPressed();
        assertFalse(player.isFinishing());
        player.findViewById(R.id.btn_unlock).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.relativeLayout_controls).getVisibility());

        // Two taps on the right half within 200 ms skip 10 s forward; on the left, 10 s back.
        int before = media.getCurrentPosition();
        // A tap 10 px from the right edge lands in the right half of the screen.
        tap(player, player.screenWidth - 10);
        tap(player, player.screenWidth - 10);
        // The 100 ms tolerance allows for playback moving on between the taps.
        assertEquals(before + 10000, media.getCurrentPosition(), 100);
        // Waiting 300 ms, longer than the 200 ms window, keeps the next pair of taps from joining
        // the previous ones.
        PhoneApplication.pass(Duration.ofMillis(300));
        before = media.getCurrentPosition();
        tap(player, 10);
        tap(player, 10);
        assertEquals(before - 10000, media.getCurrentPosition(), 100);
    }

    /**
     * Calls onSingleTapUp directly with an ACTION_UP event at x and y 100, then advances 16 ms.
     * Two calls in a row are therefore 16 ms apart, well inside the double-tap window.
     */
    static void tap(Activity_Player player, float x) {
        player.onSingleTapUp(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 100, 0));
        PhoneApplication.pass(Duration.ofMillis(16));
    }

    @Test
    public void durationsShowHoursMinutesSecondsWithHoursWrappingAt24() throws Exception {
        // An empty id list is enough here, since only the formatting method is exercised.
        Activity_Player player = Videos.open(Activity_Player.class, new Intent().putExtra("video", 0).putIntegerArrayListExtra("array", new ArrayList<Integer>()));
        // 3725000 ms is 3725 s, which is 1 hour, 2 minutes and 5 seconds.
        assertEquals("01:02:05", player.getDurationFromMills(3725000));
        // 25 hours comes out as 01, not 25.
        assertEquals("01:00:00", player.getDurationFromMills(25 * 3600 * 1000));
        // 999 ms is under one second and is truncated to zero, not rounded.
        assertEquals("00:00:00", player.getDurationFromMills(999));
    }

    static MediaPlayer playerOf(Activity_Player player) {
        VideoView videoView = player.findViewById(R.id.videoView);
        return ((ShadowPhoneVideoView) Shadow.extract(videoView)).getPlayer();
    }
}
