/*
 * Drives the app from its launcher entry under Robolectric and saves a picture of the screen where
 * it stops. launch looks up the manifest's launcher activity through the package manager and
 * passes the resulting explicit intent to follow. follow builds each activity, drains the main
 * looper, and moves on while the built activity is finishing and has started another. settle idles
 * the looper repeatedly over wall-clock time, so answers handled on other threads can post back
 * and be processed. The test starts the server before launching and stops it in finally, so the
 * port is freed even when drawing fails.
 */
package mobi.quarador.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import server.StandInServer;

/**
 * Starts the app as a launcher would, with the stand-in server running in-process: the
 * manifest's launcher intent, then each screen it opens, up to the main screen, whose picture is
 * saved to target/launch.png.
 * Run it with: mvn -B -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    /** Follows the launcher intent through the screens it starts, and returns the last one. */
    public static Activity launch() {
        // Limiting the query to the application's own package keeps launcher activities of other
        // packages out of the result.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // The first match is used, so a manifest with no launcher activity makes get(0) throw;
        // setClassName turns the intent explicit, which follow needs because it reads
        // getComponent.
        launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        return follow(launcher);
    }

    /** Starts the activity the intent names, then whatever it starts next, until one stays. */
    public static Activity follow(Intent intent) {
        Activity activity = null;
        while (intent != null) {
            try {
                // The intent must name a component or getComponent returns null and this throws; a
                // class that is not an Activity makes asSubclass throw ClassCastException.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, intent).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // Running the queued main-thread work lets a screen that hands off to the next one
            // inside posted work finish before isFinishing is checked.
            ShadowLooper.idleMainLooper();
            // Only a finishing activity is followed. A screen that stays open ends the walk and is
            // returned, and so is a finishing one that started nothing, because the next intent is
            // then null.
            intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
        }
        return activity;
    }

    /** Runs the main looper for a while, so that replies from the server reach the screens. */
    public static void settle(long millis) {
        // With millis of 0 the do-while still idles and sleeps once, and the looper is idled once
        // more after the loop.
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper();
            try {
                // The pause gives background threads time to post their replies; the loop can run
                // up to one pause past end.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is set again and the loop keeps going until end, with each
                // later sleep throwing at once.
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        // A last idle handles whatever was posted during the final pause.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void launch_and_shoot() throws Exception {
        StandInServer server = StandInServer.start(StandInServer.PORT);
        try {
            Activity activity = launch();
            settle(3000);
            View root = activity.getWindow().getDecorView();
            // createBitmap throws on a width or height of 0, so the decor view must already have
            // been laid out with a size.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, so a target directory must exist
            // there.
            try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + activity.getClass().getName() + "; picture in target/launch.png");
        } finally {
            server.stop();
        }
    }
}
