/*
 * Keeps one shared deadline in uptime milliseconds: arm moves it forward, and isArmed compares the
 * current uptime against it.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util;

import android.os.SystemClock;

/**
 * Two-press exit: arm starts a window, and isArmed reports whether a press falls inside it.
 */
public class BackPressGuard {

    /**
     * Starts at 0, so isArmed is false before any arm.
     */
    private static long armedUntil = 0;

    public static void arm(long windowMillis) {
        armedUntil = SystemClock.uptimeMillis() + windowMillis;
    }

    public static boolean isArmed() {
        return SystemClock.uptimeMillis() < armedUntil;
    }
}
