// The start (test scope, Robolectric only), as README says:
//   mvn -q test -Dtest=Phone -Dvideos=DIR [-Duri=URI]
// It puts DIR's video files onto the phone (Movies/<subfolder>/), grants the storage permissions as
// the user would, starts Activity_Home (or, with -Duri, sends that VIEW intent to
// Activity_OpenPlayer), lets it run for a few seconds, prints the texts the screen shows and
// writes a screenshot to target/phone.png.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.garvario.maxvideoplayer.Activity_Home;
import com.garvario.maxvideoplayer.Activity_OpenPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

    @Test
    public void start() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        String videos = System.getProperty("videos");
        if (videos != null) {
            putAll(app, new File(videos), "");
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        String uri = System.getProperty("uri");
        Activity activity = uri == null
                ? Robolectric.buildActivity(Activity_Home.class).setup().get()
                : Robolectric.buildActivity(Activity_OpenPlayer.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
        PhoneApplication.settle();
        PhoneApplication.pass(Duration.ofSeconds(2));

        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/phone.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** Puts every video file under dir onto the phone, each in Movies/ plus its own subfolder. */
    static void putAll(Application app, File dir, String folder) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException("not a folder: " + dir);
        }
        for (File file : files) {
            String name = file.getName();
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
            if (file.isDirectory()) {
                putAll(app, file, folder.isEmpty() ? name : folder + "/" + name);
            } else if (type != null && type.startsWith("video/")) {
                System.out.println("Put on the phone: " + PhoneMediaStore.put(app, file, folder) + " " + file);
            }
        }
    }

    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
