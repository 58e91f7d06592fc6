/*
 * Two static helpers for the keyboard screen; both log and absorb any exception instead of
 * throwing.
 */
package com.android.customkeyboard;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.Logger;

/**
 * Checks for the keyboard screen: whether the device can draw a script, and a plain message
 * dialog when it cannot.
 */
public class KeyboardHelper {

    /**
     * True when the device's fonts have a glyph for every character of the sample text (spaces
     * aside), so that script's keys and text can be shown.
     */
    public static boolean isLanguageSupported(Context context, String text) {
        // A null text fails inside the try and ends as false.
        try {
            Paint paint = new Paint();
            // Walks by code point, so a character stored as two chars, such as many emoji, is
            // checked as one glyph; empty text passes as true.
            for (int i = 0; i < text.length(); ) {
                int codePoint = text.codePointAt(i);
                i += Character.charCount(codePoint);
                if (Character.isWhitespace(codePoint)) {
                    continue;
                }
                // One missing glyph is enough to reject the whole text.
                if (!paint.hasGlyph(new String(Character.toChars(codePoint)))) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    /**
     * Shows the title and message in a dialog with an OK button that closes it.
     */
    public static void showMessage(Context context, String title, String message) {
        try {
            // A dialog needs a window-bearing context such as an Activity; a failure there is
            // logged and no dialog appears.
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                    .show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
