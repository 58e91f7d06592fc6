package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.ui;

import android.content.Context;
import android.graphics.Typeface;

import android.support.v4.util.SimpleArrayMap;

/**
 * A thread-safe cache for Typefaces.
 *
 */
public class TypefaceCache {
    /**
     * Guarded by synchronizing on the map itself. Every read and write in loadTypeface happens
     * inside that lock.
     */
    private final static SimpleArrayMap<String, Typeface> typefaceCache = new SimpleArrayMap<>();

    /**
     * This is a helper method to return a Typeface instance represented by a font
     * file in the assets' fonts folder and utilize a simple cache for when calling
     * Typeface.createFromAsset repeatedly. Since we're using a static cache Typeface,
     * access is synchronized.
     *
     * @param context Your context
     * @param name    The font file name inside the assets' fonts folder. ex: myfont.ttf
     * @return Typeface associated with the specified name, or null if it can't be loaded
     */
    public static Typeface loadTypeface(Context context, String name) {
        synchronized (typefaceCache) {
            // Failed loads are not stored. A missing font is therefore retried, and returns null,
            // on every call.
            if (!typefaceCache.containsKey(name)) {
                try {
                    // The name is resolved relative to the assets "fonts" folder.
                    Typeface typefaceToCache = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", name));
                    typefaceCache.put(name, typefaceToCache);
                } catch (RuntimeException e) {
                    return null;
                }
            }

            return typefaceCache.get(name);
        }
    }
}
