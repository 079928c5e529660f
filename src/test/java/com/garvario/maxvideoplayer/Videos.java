package com.garvario.maxvideoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import phone.PhoneApplication;
import phone.PhoneMediaStore;

/** Test videos (the smallest MP4 files whose 'mvhd' box gives a known length) and app steps. */
public final class Videos {
    private Videos() {
    }

    /** Writes an MP4 of the given length: a ftyp box, then moov holding only mvhd. */
    public static File mp4(File dir, String name, int seconds) throws IOException {
        File file = new File(dir, name);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(16);
            out.writeBytes("ftypisom");
            out.writeInt(0x200);
            out.writeInt(8 + 108);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.writeInt(0); // version 0, no flags
            out.writeInt(0); // created
            out.writeInt(0); // modified
            out.writeInt(1000); // timescale: ms
            out.writeInt(seconds * 1000);
            out.write(new byte[80]); // rate, volume, matrix, next track id: unread here
        }
        return file;
    }

    private static long taken = 1_500_000_000_000L;

    /**
     * Puts a video of the given length onto the phone in Movies/folder and returns its row. Each
     * one is taken a minute after the one before.
     */
    public static Uri put(String folder, String name, int seconds) throws IOException {
        File video = mp4(Files.createTempDirectory("videos").toFile(), name, seconds);
        video.setLastModified(taken += 60_000);
        return PhoneMediaStore.put(RuntimeEnvironment.getApplication(), video, folder);
    }

    /** The file path that MediaStore holds for a video. */
    public static String data(Uri uri) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    public static int id(Uri uri) {
        return Integer.parseInt(uri.getLastPathSegment());
    }

    public static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Grants the storage permissions, starts Activity_Home and lets it load. */
    public static ActivityController<Activity_Home> start() {
        grantStorage();
        ActivityController<Activity_Home> home = Robolectric.buildActivity(Activity_Home.class).setup();
        PhoneApplication.settle();
        // As on a phone, the window has its focus once its first frame is laid out.
        home.windowFocusChanged(true);
        return home;
    }

    public static Activity_Home home() {
        return start().get();
    }

    /** Starts the activity an intent names and lets it load. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        PhoneApplication.settle();
        return activity;
    }

    /** Chooses a drawer item as the user would. */
    public static void drawer(Activity_Home home, int itemId) {
        nav(home).getMenu().performIdentifierAction(itemId, 0);
        PhoneApplication.settle();
    }

    public static NavigationView nav(Activity_Home home) {
        return home.findViewById(R.id.nav_view);
    }

    public static Fragment shown(Activity_Home home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragments_container);
    }

    /** Lays the list out so that each row has its view. */
    public static RecyclerView list(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    public static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }
}
