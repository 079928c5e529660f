// Stand-in for the phone's boot and its worker threads (test scope, Robolectric only;
// robolectric.properties names it as the application). The app has no Application class of its
// own, so this is a plain Application that puts the phone's MediaStore (PhoneMediaStore) in place
// before anything starts, runs the app's AsyncTasks on one worker that settle() drives, and draws
// frames only as the clock moves, so that a playing video does not run the clock ahead.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

public class PhoneApplication extends Application {
    private static PausedExecutorService worker;

    @Override
    public void onCreate() {
        super.onCreate();
        PhoneMediaStore.install(this);
        worker = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(worker);
        // As on a phone, the screen draws its frames as time passes; drawing does not move time.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Lets the phone run until it is quiet: background work, then a frame's worth of time on the
     * main thread, until two rounds in a row find no background work.
     */
    public static void settle() {
        Duration frame = ShadowChoreographer.getFrameDelay();
        for (int round = 0, quiet = 0; round < 200 && quiet < 2; round++) {
            quiet = worker.runAll() == 0 ? quiet + 1 : 0;
            shadowOf(Looper.getMainLooper()).idleFor(frame);
        }
    }

    /** Runs the background work that is waiting, and nothing on the main thread. */
    public static void work() {
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        worker.runAll();
    }

    /** Lets time pass on the main thread frame by frame, as a phone's screen draws. */
    public static void pass(Duration time) {
        Duration frame = ShadowChoreographer.getFrameDelay();
        for (Duration passed = Duration.ZERO; passed.compareTo(time) < 0; passed = passed.plus(frame)) {
            shadowOf(Looper.getMainLooper()).idleFor(frame);
        }
    }
}
