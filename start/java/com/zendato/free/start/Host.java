/*
 * Static helpers over Robolectric that the tests and AppStart share. setUp starts and resets the
 * shared server and registers PicassoProvider. launch and next start activities the way the system
 * would, and idle, idleFor and await drive the main looper. Robolectric records but never carries
 * out startActivity, so next reads the intent the previous activity recorded and builds that
 * activity with start. server is shared static state, so setUp must run before anything reads it.
 */
package com.zendato.free.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The host's part of a run in Robolectric, what the system does on a device: the stand-in
 * server for the outside hosts, the content provider the manifest names, starting the activities the app asks for, and idling the main looper and the clock.
 * The PlayerService binding is HostApp's. The start and the tests share it.
 */
public final class Host {
    /**
     * Callers change its config before launching so that the splash's fetch sees the change.
     */
    public static StandInServer server;

    private Host() {
    }

    public static void setUp() throws Exception {
        server = StandInServer.start();
        server.reset();
        Application app = RuntimeEnvironment.getApplication();
        // Registers PicassoProvider under the authority built from the package name plus
        // ".com.squareup.picasso", so resolver calls for that authority reach it.
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        idle();
    }

    /**
     * Runs the main looper's due tasks until none is left, or for at most half a second: while a
     * download is polled, DownloadHelper's thread posts without pause, and a device's looper does
     * not wait for an empty queue either.
     */
    public static void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // runOneTask runs only tasks already due on the paused clock. Tasks scheduled later are
        // left queued, which is what idleFor is for.
        long end = System.currentTimeMillis() + 500;
        while (!looper.isIdle() && System.currentTimeMillis() < end) looper.runOneTask();
    }

    public static void idleFor(long millis) {
        // Moves the main looper's clock forward by millis and runs every task that falls due on
        // the way, delayed posts included, without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Idles the main looper while background work runs, until done holds.
     */
    public static void await(BooleanSupplier done) {
        // A budget of 20 s of wall time. Each round idles, checks done, then sleeps 20 ms so
        // background threads can post their results.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the app");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Starts the activity the launcher names in the manifest.
     */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the manifest's MAIN/LAUNCHER activity. If none
        // resolves it gives null, and start then fails on getComponent.
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Starts the activity an intent names and brings it to the front.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            // Needs an explicit component. An implicit intent has none, which is why next drops
            // such intents before calling here.
            Class<T> activity = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() drives the activity through create, start, postCreate, resume and visible,
            // so its views are attached and laid out before idle runs what it posted.
            T started = Robolectric.buildActivity(activity, intent).setup().get();
            idle();
            return started;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits for the activity of the app that from starts next, and starts it. The system's own
     * screens it asks for on the way (a permission request) are passed over.
     */
    public static <T extends Activity> T next(Activity from) {
        await(() -> {
            // peek leaves the intent queued. One without a component, such as a system permission
            // screen, is popped so that the following round peeks at the intent behind it.
            Intent next = shadowOf(from).peekNextStartedActivity();
            if (next != null && next.getComponent() == null) shadowOf(from).getNextStartedActivity();
            return next != null && next.getComponent() != null;
        });
        // Pops the same intent the await saw, since peek left it in the queue.
        return start(shadowOf(from).getNextStartedActivity());
    }

    /**
     * Saves what the activity shows as target/NAME.png.
     */
    public static void screenshot(Activity activity, String name) throws IOException {
        View view = activity.getWindow().getDecorView();
        // The decor view's size comes from the layout done in setup(). A width or height of 0
        // makes createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory. The target folder must already exist or
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
