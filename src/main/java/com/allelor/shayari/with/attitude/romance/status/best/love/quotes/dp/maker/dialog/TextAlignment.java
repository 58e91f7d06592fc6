/*
 * Three constants, one per horizontal position, with ordinals 0, 1 and 2.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.dialog;

/**
 * Horizontal text alignment read from a theme attribute by ThemeUtils.getThemeTextAlignment.
 */
public enum TextAlignment {
    START,
    CENTER,
    END
}
