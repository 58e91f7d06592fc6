/*
 * Static helpers that the screen tests call between steps, plus a shadow that makes media scans
 * answer at once. setOnline rewrites the connectivity service's mobile and wifi entries,
 * grantStorage gives the application both storage permissions, and waitFor alternates real sleeps
 * with main-looper time so that results produced on other threads get delivered on the main
 * thread.
 */
package com.alnerel.tattoodesigns;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the screen tests share: the device's network, storage permission and media scanner, opening a
 * screen, and waiting for the answers that arrive from the stand-in server's threads.
 */
final class TestSupport {

    /**
     * The private constructor keeps this holder of static helpers from being instantiated.
     */
    private TestSupport() {
    }

    /** The media scanner answers each scanned path with the file's Uri, as a device's does. */
    @Implements(MediaScannerConnection.class)
    public static class AnsweringScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // Each path's callback runs at once, on the caller's thread and in the order given,
            // with a file Uri built from that path. Robolectric uses this shadow only where a
            // test's config lists the class among its shadows.
            for (String path : paths) {
                callback.onScanCompleted(path, Uri.fromFile(new File(path)));
            }
        }
    }

    /**
     * The intent becomes the one the activity reads from getIntent, and setup runs the activity
     * through to resumed.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // The state, the detailed state and the availability all follow the flag, so whichever of
        // them the app reads gives the same answer.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, online, state);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // The wifi entry is cleared, so the mobile entry alone describes the device's network.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Runs the main looper, letting the server's and the image loader's threads deliver, until the
     * condition holds; fails after about five seconds.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 25 ms of real time and advances the looper clock by 100 ms, so delayed
        // posts also come due; 200 rounds give about 5 s of real time and 20 s of looper time.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The condition is checked once more after the loop, so one that turned true during the
        // last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
