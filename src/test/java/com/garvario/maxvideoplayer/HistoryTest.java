/*
 * Robolectric test with native graphics, so drawing a view gives real pixels. It plays two videos
 * through Activity_Player, then checks the home toolbar cover's playlist, the newest-first order
 * of the history list, a tap on a history row, and that Clear All empties both the list and the
 * cover.
 */
package com.garvario.maxvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

import phone.PhoneApplication;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryTest {

    @Test
    public void playedVideosListNewestFirstAndClearAllEmptiesTheListAndTheCover() throws Exception {
        int beach = Videos.id(Videos.put("Trips", "beach.mp4", 5));
        int city = Videos.id(Videos.put("Trips", "city.mp4", 3));
        ActivityController<Activity_Home> controller = Videos.start();
        Activity_Home home = controller.get();
        // beach is played before city, so city is the newest entry.
        play(beach);
        play(city);

        // Back on the home screen, the cover shows the history and a tap on it plays.
        controller.pause().resume();
        PhoneApplication.settle();
        home.findViewById(R.id.imgView_toolbar).performClick();
        Intent cover = shadowOf(home).getNextStartedActivity();
        assertEquals(Arrays.asList(city, beach), cover.getIntegerArrayListExtra("array"));

        // The history loads in the background; its rows reach the list on the UI thread.
        Videos.nav(home).getMenu().performIdentifierAction(R.id.nav_playback, 0);
        PhoneApplication.work();
        assertEquals(0, home.<RecyclerView>findViewById(R.id.recyclerView_historyList).getAdapter().getItemCount());
        PhoneApplication.settle();
        assertEquals("Playback History", home.getSupportActionBar().getTitle());
        RecyclerView list = Videos.list(home, R.id.recyclerView_historyList);
        assertEquals("city", Videos.text(list, 0, R.id.tv_title));
        assertEquals("beach", Videos.text(list, 1, R.id.tv_title));
        Videos.row(list, 1).performClick();
        Intent tapped = shadowOf(home).getNextStartedActivity();
        // Whatever the playlist order, the id at the "video" index must be the tapped beach video.
        assertEquals(beach, (int) tapped.getIntegerArrayListExtra("array").get(tapped.getIntExtra("video", -1)));

        shadowOf(home).clickMenuItem(R.id.options_clearallHistory);
        PhoneApplication.settle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.linlay_null).getVisibility());

        Videos.drawer(home, R.id.nav_allVids);
        // Once the history is cleared, the cover's centre pixel must be the fixed colour the test
        // expects for an empty history.
        assertEquals(0xFF5E35B1, centre(home.findViewById(R.id.imgView_toolbar)));
    }

    static void play(int id) {
        // A one-video playlist that starts at index 0.
        Intent intent = new Intent().putExtra("video", 0).putIntegerArrayListExtra("array", new ArrayList<>(Arrays.asList(id)));
        Videos.open(Activity_Player.class, intent);
    }

    /** The colour at the middle of the view once Glide has loaded its image. */
    static int centre(ImageView view) throws InterruptedException {
        // Polls up to 200 times at 10 ms, about 2 s, idling the main looper each time so Glide's
        // callbacks can set the drawable. If none arrives, whatever the view shows is drawn.
        for (int tries = 0; tries < 200 && view.getDrawable() == null; tries++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The view must already have a nonzero width and height, since createBitmap rejects zero
        // sizes.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The ARGB colour of the pixel at the middle of the view.
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }
}
