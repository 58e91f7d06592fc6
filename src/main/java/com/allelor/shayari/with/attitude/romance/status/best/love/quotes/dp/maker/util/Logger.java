/*
 * Forwards to android.util.Log at debug, info, verbose and error level, passing each message
 * through String.valueOf.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util;

import android.util.Log;

/**
 * The app's one log: a debug line under a tag, and an error log that prints the throwable.
 */
public class Logger {

    public static void logDebug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void logVerbose(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void logException(Throwable throwable) {
        // Errors always go under the fixed tag Logger, with the throwable's text as the message
        // and its stack trace attached.
        Log.e("Logger", String.valueOf(throwable), throwable);
    }
}
