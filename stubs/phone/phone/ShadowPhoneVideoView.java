// Stand-in for the phone's video decoder behind VideoView (test scope, Robolectric only;
// robolectric.properties registers it). Robolectric's ShadowVideoView only records the uri and
// listeners; this one also does what VideoView does on a phone: it opens a MediaPlayer on the uri,
// prepares it and wires the app's prepared and completion listeners to it. The player's duration
// is the video's real one, read from the file's MP4 'mvhd' box; a uri it cannot read is not
// prepared.
package phone;

import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

@Implements(VideoView.class)
public class ShadowPhoneVideoView extends ShadowVideoView {
    private MediaPlayer player;

    @Implementation
    @Override
    protected void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
        if (player != null) {
            player.release();
            player = null;
        }
        int duration = durationMillis(uri);
        if (duration < 0) {
            Log.w("PhoneVideoView", "cannot read a video at " + uri);
            return;
        }
        try {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                    new ShadowMediaPlayer.MediaInfo(duration, 0));
            player = new MediaPlayer();
            player.setDataSource(RuntimeEnvironment.getApplication(), uri);
            player.setOnPreparedListener(getOnPreparedListener());
            player.setOnCompletionListener(getOnCompletionListener());
            player.prepareAsync();
        } catch (IOException e) {
            Log.w("PhoneVideoView", "cannot open " + uri, e);
        }
    }

    /** The player the view plays, or null while nothing is prepared. */
    public MediaPlayer getPlayer() {
        return player;
    }

    /**
     * The duration in ms from the 'mvhd' box of an MP4 file (content://, file://, a plain path or
     * http(s)), or -1 when it cannot be read.
     */
    public static int durationMillis(Uri uri) {
        try (InputStream in = open(uri)) {
            DataInputStream data = new DataInputStream(new BufferedInputStream(in));
            while (true) {
                long size = data.readInt() & 0xffffffffL;
                byte[] type = new byte[4];
                data.readFully(type);
                long header = 8;
                if (size == 1) {
                    size = data.readLong();
                    header = 16;
                }
                String name = new String(type, "US-ASCII");
                if (name.equals("moov")) {
                    continue; // mvhd is one of its children
                }
                if (name.equals("mvhd")) {
                    int version = data.readUnsignedByte();
                    data.skipBytes(3);
                    data.skipBytes(version == 1 ? 16 : 8);
                    long timescale = data.readInt() & 0xffffffffL;
                    long duration = version == 1 ? data.readLong() : data.readInt() & 0xffffffffL;
                    return timescale == 0 ? -1 : (int) (duration * 1000 / timescale);
                }
                if (size < header) {
                    return -1;
                }
                for (long left = size - header; left > 0; ) {
                    long skipped = data.skip(left);
                    if (skipped <= 0) {
                        data.readByte();
                        skipped = 1;
                    }
                    left -= skipped;
                }
            }
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    private static InputStream open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("file")) {
            return new FileInputStream(uri.getPath());
        }
        if (scheme.equals("content")) {
            return RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri);
        }
        return new URL(uri.toString()).openStream();
    }
}
