// Stand-in for the phone's MediaStore (test scope, Robolectric only). Robolectric serves authority
// "media" with its FakeMediaProvider, whose video thumbnails table fails ("no such column:
// video_id") on the lookups the app makes. This provider answers thumbnail queries with no rows, as
// on a phone that has made no thumbnails yet, and hands every other call to that FakeMediaProvider.
// put() puts a video file onto the phone as a file copy and the media scanner would.
package phone;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class PhoneMediaStore extends ContentProvider {
    private final ContentProvider media;

    PhoneMediaStore(ContentProvider media) {
        this.media = media;
    }

    /** Puts this provider in front of Robolectric's own for authority "media". */
    public static void install(Application application) {
        ContentProvider current = ShadowContentResolver.getProvider(MediaStore.AUTHORITY_URI);
        if (current == null || current instanceof PhoneMediaStore) {
            return;
        }
        PhoneMediaStore store = new PhoneMediaStore(current);
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        store.attachInfo(application, info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
    }

    /**
     * Puts a video onto the phone in Movies/<folder>/: one MediaStore row (display name, mime type
     * from the extension, size, date taken from the file's time, duration from the file), then the
     * bytes written through the provider. Returns the row's uri.
     */
    public static Uri put(Application application, File video, String folder) throws IOException {
        String name = video.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
        values.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/" + (folder.isEmpty() ? "" : folder + "/"));
        values.put(MediaStore.Video.Media.SIZE, video.length());
        values.put(MediaStore.Video.Media.DATE_TAKEN, video.lastModified());
        values.put(MediaStore.Video.Media.DURATION, ShadowPhoneVideoView.durationMillis(Uri.fromFile(video)));
        Uri uri = application.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = application.getContentResolver().openOutputStream(uri)) {
            Files.copy(video.toPath(), out);
        }
        return uri;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPathSegments().contains("thumbnails")) {
            return new MatrixCursor(projection == null ? new String[]{MediaStore.Video.Thumbnails.DATA} : projection);
        }
        return media.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return media.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return media.insert(uri, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return media.delete(uri, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return media.update(uri, values, selection, selectionArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return media.openFile(uri, mode);
    }
}
