/*
 * Checks the drawer's Play link path end to end: a local HTTP server serves a generated 42-second
 * MP4, the test types its URL into the link dialog on Activity_Home and confirms it, then opens
 * the Activity_LinkPlayer that home started. The server is created before each test and stopped
 * after it, so each test gets its own port.
 */
package com.garvario.maxvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import phone.PhoneApplication;
import phone.ShadowPhoneVideoView;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {
    HttpServer server;

    @Before
    public void serveAVideo() throws Exception {
        // The mvhd box holds a timescale of 1000 and a duration of 42 * 1000, so the player should
        // report 42000 ms. The bytes are read once and reused for every request.
        byte[] video = Files.readAllBytes(Videos.mp4(Files.createTempDirectory("served").toFile(), "clip.mp4", 42).toPath());
        // Port 0 lets the system pick a free port, which the tests read back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clip.mp4", exchange -> {
            exchange.sendResponseHeaders(200, video.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(video);
            }
        });
        server.start();
    }

    @After
    public void stopServing() {
        // A zero delay closes the server at once, which frees the port before the next test.
        server.stop(0);
    }

    @Test
    public void drawerPlayLinkPlaysTheTypedUrl() {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp4";
        Activity_LinkPlayer player = confirm(url);

        ShadowPhoneVideoView videoView = Shadow.extract(player.<VideoView>findViewById(R.id.videoView));
        assertEquals(url, videoView.getVideoURIString());
        assertEquals(42000, player.duration);
        assertTrue(videoView.getPlayer().isPlaying());
    }

    @Test
    public void anEmptyLinkStartsThePlayerWithNothingToPlay() {
        Activity_LinkPlayer player = confirm("");
        assertFalse(player.isFinishing());
        assertNull(player.mediaPlayer);
    }

    /** Chooses Play link in the drawer, types the url into the dialog and confirms it. */
    static Activity_LinkPlayer confirm(String url) {
        Activity_Home home = Videos.home();
        Videos.drawer(home, R.id.nav_link);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's text box is found by searching its window's view tree rather than by an id.
        field(dialog.getWindow().getDecorView()).setText(url);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PhoneApplication.settle();
        // Home starts the player through an intent, so the test takes that intent from home's
        // shadow and launches the activity itself.
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Videos.open(Activity_LinkPlayer.class, intent);
    }

    /**
     * This is a depth-first search that returns the first EditText it finds, or null when the tree
     * has none. For a view that is not a ViewGroup, the loop never runs.
     */
    static EditText field(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
