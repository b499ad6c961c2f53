/*
 * Runs the app end to end under Robolectric rather than asserting anything. It resolves the
 * package's launch intent and builds that activity. Then it keeps running main-thread work and
 * builds each activity the app starts, until three seconds pass with no new start. The last
 * activity built is drawn into a bitmap and saved as a PNG. The follow loop shares only the local
 * `current` activity and the `quiet` deadline.
 */
package com.talnevio.anteater;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not a test: the README's start command. Starts the launcher activity as the launcher does,
 * against the running stub server (the app's host setting, or -Danteater.api.host), follows the
 * screens it opens, and writes the one it settles on to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the intent's component name by reflection, narrowed with
        // asSubclass, so whatever activity the manifest marks for launch is used; setup drives it
        // to a resumed, visible state.
        Activity current = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        // Deadline for the quiet window: the loop ends once no activity has started for three
        // seconds.
        long quiet = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < quiet) {
            // Running queued main-thread work lets posted callbacks and response handlers finish
            // before the started-activity queue is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // getNextStartedActivity removes the intent from the queue; implicit intents with no
            // component are dropped without being followed.
            if (next != null && next.getComponent() != null) {
                System.out.println("started " + next.getComponent().getClassName());
                current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                // Each start pushes the deadline out again; an activity started at 2.9 s keeps the
                // loop running until about 5.9 s.
                quiet = System.currentTimeMillis() + 3000;
            }
            // The short sleep gives background threads time to deliver their results between
            // idles.
            Thread.sleep(20);
        }
        View view = current.getWindow().getDecorView();
        // The decor view has a size because setup made the activity visible; createBitmap throws
        // if either side is zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Relative path, resolved against the working directory; FileOutputStream throws if the
        // target folder is missing.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen of " + current.getClass().getSimpleName() + " written to " + file.getAbsolutePath());
    }
}
