package com.garvario.maxvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.VideoView;

import com.garvario.maxvideoplayer.Helper.DatabaseClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
        Videos.grantStorage();
        Activity_Home home = Robolectric.buildActivity(Activity_Home.class).setup().get();
        PhoneApplication.settle();

        RecyclerView grid = home.findViewById(R.id.recyclerView_videosList);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Newest first: the default sort is by date taken, descending.
        assertEquals("city.mp4", text(grid, 0, R.id.tv_title));
        assertEquals("beach.mp4", text(grid, 1, R.id.tv_title));
        assertEquals("00:00:05", text(grid, 1, R.id.tv_duration));
        assertEquals("132 BYTE", text(grid, 1, R.id.tv_resolution));

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityController<Activity_Player> controller = Robolectric.buildActivity(Activity_Player.class, intent).setup();
        PhoneApplication.settle();
        Activity_Player player = controller.get();
        assertEquals(5000, player.duration);
        assertEquals(Videos.id(older), player.currentVideoId);
        Cursor history = new DatabaseClass(RuntimeEnvironment.getApplication()).getAHistoryData(Videos.id(older));
        assertEquals(1, history.getCount());

        // Completion plays the next video, wrapping from the last back to the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        PhoneApplication.settle();
        assertEquals(Videos.id(newer), player.currentVideoId);
        assertEquals(3000, player.duration);
        VideoView videoView = player.findViewById(R.id.videoView);
        ShadowPhoneVideoView shadow = Shadow.extract(videoView);
        assertTrue(shadow.getPlayer().isPlaying());
    }

    static String text(RecyclerView grid, int position, int id) {
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
