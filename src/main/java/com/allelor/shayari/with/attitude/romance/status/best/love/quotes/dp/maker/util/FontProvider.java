/*
 * Maps display names to asset font files and caches the Typeface built for each name. The
 * constructor fixes the list of names. getTypeface looks up the file, then builds and stores the
 * typeface on the first request. It falls back to the default typeface when the name, the file or
 * the load is missing.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util;

import android.content.res.Resources;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The fonts the editor offers for text stickers, by name. Each name maps to a font file in the
 * app's assets; typefaces are created on first use and kept.
 */
public class FontProvider {

    private static final String DEFAULT_FONT_NAME = "Shruti";

    private final Resources resources;

    /**
     * Font name to asset path, in the order the font list shows them.
     */
    private final Map<String, String> fontFiles = new LinkedHashMap<>();
    /**
     * Cache keyed by font name; an entry is added only after createFromAsset succeeds.
     */
    private final Map<String, Typeface> typefaces = new HashMap<>();

    public FontProvider(Resources resources) {
        this.resources = resources;
        // The default font's file sits at the root of the assets, while the others are under
        // fonts/.
        fontFiles.put(DEFAULT_FONT_NAME, "shruti.ttf");
        fontFiles.put("Serif", "fonts/Serif.ttf");
        fontFiles.put("Mono", "fonts/Mono.ttf");
        fontFiles.put("Light", "fonts/Light.ttf");
    }

    public List<String> getFontNames() {
        // Returns a copy in insertion order, so callers cannot change the map through the list.
        return new ArrayList<>(fontFiles.keySet());
    }

    public String getDefaultFont() {
        return DEFAULT_FONT_NAME;
    }

    /**
     * Returns Typeface.DEFAULT for a null or unknown name, or when the font file cannot be read.
     */
    public Typeface getTypeface(String fontName) {
        // A null name goes straight to the default typeface without a map lookup.
        String file = fontName == null ? null : fontFiles.get(fontName);
        if (file == null) {
            return Typeface.DEFAULT;
        }
        Typeface typeface = typefaces.get(fontName);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(resources.getAssets(), file);
                typefaces.put(fontName, typeface);
            } catch (Exception e) {
                Logger.logException(e);
                // A failed load is not cached, so the next call for that name reads the asset
                // again.
                return Typeface.DEFAULT;
            }
        }
        return typeface;
    }
}
