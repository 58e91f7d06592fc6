/*
 * Runs the app end to end for viewing. A StandInServer is started, StartActivity is built through
 * the real manifest, and after its 2-second wait the activity it launched is built from the
 * captured intent. Each screen reached is drawn to a PNG under target/screens. The server is
 * stopped in a finally block, so it is shut down even when a step throws.
 */
package com.alnerel.tattoodesigns;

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
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: runs the app in Robolectric, its host here. StartActivity is launched
 * through the real manifest and application, with the stand-in server from stubs/, its 2-second
 * launch is run, and a PNG of each screen reached is saved under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer();
        server.start();
        try {
            StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            save(start, "1-start.png");

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(start).getNextStartedActivity();
            // Robolectric does not start the next activity on its own, so the intent StartActivity
            // sent is replayed here to build SplashActivity.
            SplashActivity home = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
            // The startup fetch and the more-apps icons arrive from the server's threads.
            for (int i = 0; i < 100; i++) {
                // Each round sleeps 50 ms so the other threads can work, then idles to run what
                // they posted. 100 rounds allow about 5 seconds of sleep in all.
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            }
            save(home, "2-home.png");
        } finally {
            server.stop();
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must already have a size after setup, because a zero width or height
        // makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The mkdirs result is ignored, so a folder that could not be made only shows up as an
        // error when the stream opens.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + new File(dir, name).getAbsolutePath());
    }
}
