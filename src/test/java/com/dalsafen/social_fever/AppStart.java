/*
 * Robolectric run that walks the app's launch flow. It builds each activity from the intent the
 * previous one started, idles the main looper so delayed work runs, draws the window into a bitmap
 * and saves it, then follows the next started activity. The walk ends when no activity was started
 * or after ten screens, and the chain of screens is printed.
 */
package com.dalsafen.social_fever;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: launches SplashScreen as the launcher would, lets its delay pass, follows each activity it starts
 * and writes a PNG of each screen reached under target/screens. Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        File dir = new File("target/screens");
        // Creates target/screens if it is absent; existing PNGs with the same name are
        // overwritten.
        dir.mkdirs();
        List<String> reached = new ArrayList<>();
        Intent next = new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class);
        // The cap of ten keeps a loop between activities from running forever.
        while (next != null && reached.size() < 10) {
            // The started intent is passed along so its extras reach the next screen, and setup
            // drives the activity to the resumed state.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Four seconds of main-looper time let a timed hop, such as the splash delay, post its
            // start.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            String name = activity.getClass().getSimpleName();
            reached.add(name);
            View root = activity.getWindow().getDecorView();
            // The bitmap takes the size of the laid-out decor view, which follows the configured
            // screen qualifiers.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Files are numbered in visit order, for example 1-SplashScreen.png.
            try (FileOutputStream out = new FileOutputStream(new File(dir, reached.size() + "-" + name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Null when the screen started nothing, which ends the walk.
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        System.out.println("Screens reached: " + String.join(" -> ", reached));
    }
}
