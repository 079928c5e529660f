/*
 * Robolectric checks on Activity_Home: the start screen with its banner and the delayed
 * interstitial, the storage request when permission is missing, the theme toggle and relaunch, the
 * exit dialog with rate and share intents, the path ActivityTest logs, and the uniqueness of
 * DatabaseClass's video-list table.
 */
package com.garvario.maxvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvario.maxvideoplayer.FolderVideosList.Activity_FolderVideos;
import com.garvario.maxvideoplayer.Helper.DatabaseClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void startsOnMyLibraryWithTheBanner() {
        Activity_Home home = Videos.home();

        assertEquals("My Library", home.getSupportActionBar().getTitle());
        assertTrue(Videos.shown(home) instanceof Fragment_MyLibrary);
        ViewGroup ll = home.findViewById(R.id.ll);
        // The banner container's first child must be a TextView reading "Ad".
        assertEquals("Ad", ((TextView) ll.getChildAt(0)).getText().toString());

        // The interstitial shows 30 s after the start, once the ads report ready.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("finish", ShadowLog.getLogsForTag("unity").get(ShadowLog.getLogsForTag("unity").size() - 1).msg);
    }

    @Test
    public void libraryAsksForStorageWhenItIsNotGranted() {
        // Built straight with Robolectric and no grant step, so the library must ask; only the
        // first requested permission is checked.
        Activity_Home home = Robolectric.buildActivity(Activity_Home.class).setup().get();
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        assertEquals(android.Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);
    }

    @Test
    public void themeButtonStoresTheOtherThemeAndRelaunches() {
        Activity_Home home = Videos.home();
        // The dark background is expected before the button is pressed.
        assertEquals(home.getResources().getColor(R.color.backgroundDark), background(home));

        home.<android.support.design.widget.NavigationView>findViewById(R.id.nav_view).getHeaderView(0)
                .findViewById(R.id.imgBtn_dark).performClick();

        // Pressing the button finishes this activity and starts a new Activity_Home.
        assertTrue(home.isFinishing());
        Intent relaunch = shadowOf(home).getNextStartedActivity();
        assertEquals(Activity_Home.class.getName(), relaunch.getComponent().getClassName());
        // The stored "theme" flag, which reads true when absent, is now false.
        assertFalse(home.getSharedPreferences(Activity_Home.SP_NAME_SORTINGPREFS, 0).getBoolean("theme", true));
        int light = home.getResources().getColor(R.color.backgroundLight);
        assertEquals(light, background(Robolectric.buildActivity(Activity_Home.class, relaunch).setup().get()));
        Intent folder = new Intent().putExtra("folderPath", "/none").putExtra("folderName", "none");
        // Both the relaunched home screen and a folder activity pick up the light background, so
        // the stored theme applies beyond Activity_Home; the folder extras only let the activity
        // start.
        assertEquals(light, background(Robolectric.buildActivity(Activity_FolderVideos.class, folder).setup().get()));
    }

    @Test
    public void backAsksBeforeExitingAndRateAndShareSendTheirIntents() {
        Activity_Home home = Videos.home();
        String market = "market://details?id=" + home.getPackageName();

        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.btn_close).performClick();
        assertFalse(exit.isShowing());
        // Close dismisses the dialog without finishing the activity.
        assertFalse(home.isFinishing());

        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_rate).performClick();
        // Rate opens the store page built from the app's own package name.
        assertEquals(Uri.parse(market), shadowOf(home).getNextStartedActivity().getData());

        Videos.drawer(home, R.id.nav_rate);
        assertEquals(Uri.parse(market), shadowOf(home).getNextStartedActivity().getData());

        Videos.drawer(home, R.id.nav_share);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // Share is wrapped in a chooser, and the real send intent is read from its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Max Video Player", share.getStringExtra(Intent.EXTRA_SUBJECT));

        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_spotify).performClick();
        // Pressing the exit dialog's btn_spotify button finishes the activity.
        assertTrue(home.isFinishing());
    }

    @Test
    public void activityTestLogsTheEncodedPathOfItsUri() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/My%20Movies/a.mp4"));
        Robolectric.buildActivity(ActivityTest.class, intent).setup();
        // The logged path keeps %20 rather than a space, so the encoded form of the path is
        // expected.
        assertEquals("/sdcard/My%20Movies/a.mp4", ShadowLog.getLogsForTag("hello").get(0).msg);
    }

    @Test
    public void videoListTableKeepsOneRowPerVideo() {
        DatabaseClass database = new DatabaseClass(Videos.home());
        assertTrue(database.insertVideoListData(7));
        assertEquals(1, database.getAVideoListData(7).getCount());
        // A second insert of the same id is refused and leaves a single row.
        assertFalse(database.insertVideoListData(7));
    }

    static int background(android.app.Activity activity) {
        TypedValue value = new TypedValue();
        // resolveRefs is true, so value.data holds the colour itself rather than a reference to
        // it.
        activity.getTheme().resolveAttribute(R.attr.backgroundActivityColor, value, true);
        return value.data;
    }
}
