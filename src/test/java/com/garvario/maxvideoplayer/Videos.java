package com.garvario.maxvideoplayer;

import android.Manifest;
import android.app.Application;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import phone.PhoneMediaStore;

import static org.robolectric.Shadows.shadowOf;

/** Test videos: the smallest MP4 files whose 'mvhd' box gives a known duration. */
final class Videos {
    private Videos() {
    }

    /** Writes an MP4 of the given length: a ftyp box, then moov holding only mvhd. */
    static File mp4(File dir, String name, int seconds) throws IOException {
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

    /** Puts a video of the given length onto the phone in Movies/folder and returns its row. */
    static Uri put(String folder, String name, int seconds) throws IOException {
        File dir = Files.createTempDirectory("videos").toFile();
        return PhoneMediaStore.put(RuntimeEnvironment.getApplication(), mp4(dir, name, seconds), folder);
    }

    static long id(Uri uri) {
        return Long.parseLong(uri.getLastPathSegment());
    }

    static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
