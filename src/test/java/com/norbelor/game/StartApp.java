package com.norbelor.game;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbelor.game.support.Jobs;
import com.urbanairship.UrbanAirshipProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start on this machine: creates the real application under Robolectric, launches the
 * manifest's launcher activity with the launcher intent (after starting the stand-in backend,
 * stubs/standin/backend, and pointing the app at it), prints the screen's view tree with its
 * texts and, with -Dstartapp.screenshot=FILE, writes a PNG of the screen.
 * Run it with `mvn -q test-compile exec:exec@start-app` (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) throws Exception {
        // Goes through JUnit so the Robolectric runner can set up the Android environment the test
        // needs.
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // The exit code is 0 only when the test passed, so a script can tell.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        String backend = Jobs.startBackend();
        System.out.println("stand-in backend: " + backend);
        // On a device the library's provider (stubs/) makes the Airship autopilot take off at start.
        Robolectric.buildContentProvider(UrbanAirshipProvider.class).create();
        android.app.Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        PackageManager pm = app.getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        // Null when no activity in the manifest carries the launcher category.
        if (launch == null) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        String activityName = launch.getComponent().getClassName();
        System.out.println("launcher: " + activityName);
        // The launcher name must be an Activity subclass on the test classpath, or the cast or
        // buildActivity fails.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(activityName);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // 20 rounds of idling plus 100 ms sleeps, about 2 s, let background work such as backend
        // calls post its results before the dump.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        View decor = activity.getWindow().getDecorView();
        dump(decor, "");
        String shot = System.getProperty("startapp.screenshot");
        if (shot != null) {
            // Uses the size setup() laid the decor out at; NATIVE graphics mode gives real pixels
            // from draw.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(shot)) {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen written to " + shot);
        }
    }

    private static void dump(View view, String indent) {
        // Views not VISIBLE are left out together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id made at run time has no name
            }
        }
        // Empty texts are left off the line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
