/*
 * Gets the system clipboard service, checks for a primary clip with at least one item, and
 * converts the first item to a String. A missing service, an empty clip or any exception yields
 * null.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Reads the text held on the system clipboard.
 */
public class ClipboardReader {

    /**
     * The first clip item as text, or null when the clipboard is empty or cannot be read.
     */
    public String readText(Context context) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null && clipboard.hasPrimaryClip()) {
                ClipData clip = clipboard.getPrimaryClip();
                if (clip != null && clip.getItemCount() > 0) {
                    // coerceToText also turns a non-text item, such as a Uri, into text, so such
                    // clips give a string rather than null.
                    CharSequence text = clip.getItemAt(0).coerceToText(context);
                    return text != null ? text.toString() : null;
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }
}
