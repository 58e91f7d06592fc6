/*
 * Reads styled values from a Context's current theme and derives colors from them. Most getters
 * pass a one-element attribute array to obtainStyledAttributes, read index 0 with a fallback, and
 * recycle the TypedArray in a finally block so it is released even when the read throws. The alpha
 * and darkness helpers feed getHintTextColor and createTextColorStateList. Keyboard helpers show
 * or hide the soft input for a MaterialDialog's input view, and containsElement tests array
 * membership.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.dialog.TextAlignment;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.dialog.MaterialDialog;

public class ThemeUtils {

    @ColorInt
    public static int getHintTextColor(Context context) {
        // A theme without textColorPrimary yields TRANSPARENT, which has zero RGB, is judged dark
        // and gives a black hint.
        final int textColor = getThemeColor(context, android.R.attr.textColorPrimary);
        // The hint uses the contrasting color, not the text color itself. For a dark primary such
        // as 0xFF212121 the darkness is about 0.87, so black is used, and its alpha becomes
        // round(255 × 0.3) = 77.
        return applyAlpha(isColorDark(textColor) ? Color.BLACK : Color.WHITE, 0.3f);
    }

    /**
     * Applies alpha to color */
    @ColorInt
    public static int applyAlpha(@ColorInt int color, float alpha) {
        // The existing alpha is scaled rather than replaced: alpha 128 with factor 0.4 gives
        // round(51.2) = 51.
        final int alphaInt = Math.round(Color.alpha(color) * alpha);
        final int red = Color.red(color);
        final int green = Color.green(color);
        final int blue = Color.blue(color);
        return Color.argb(alphaInt, red, green, blue);
    }

    @ColorInt
    public static int getThemeColor(Context context, @AttrRes int attr) {
        return getThemeColorOrDefault(context, attr, Color.TRANSPARENT);
    }

    @ColorInt
    public static int getThemeColorOrDefault(Context context, @AttrRes int attr, int defValue) {
        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(new int[]{attr});
        try {
            // getColor returns defValue when the attribute is not defined in the theme.
            return a.getColor(0, defValue);
        } finally {
            a.recycle();
        }
    }

    public static ColorStateList getThemeColorStateList(Context context, @AttrRes int attr, ColorStateList defaultValue) {
        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(new int[]{attr});
        try {
            TypedValue value = a.peekValue(0);
            // A null value means the theme does not define the attribute at all.
            if (value == null) {
                return defaultValue;
            }

            // A plain color literal is turned into a two-state list whose disabled state is
            // dimmed, instead of a single-color list.
            if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return createTextColorStateList(context, value.data);
            }

            // Other value types, such as a color selector resource, are resolved by the TypedArray
            // itself.
            ColorStateList csl = a.getColorStateList(0);
            if (csl == null) {
                return defaultValue;
            }
            return csl;
        } finally {
            a.recycle();
        }
    }

    @ColorInt
    public static int getColorRes(Context context, @ColorRes int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static String getThemeString(Context context, @AttrRes int attr) {
        TypedValue value = new TypedValue();
        // resolveRefs set to true follows references down to the final value; when nothing
        // resolves, value.string stays null and null is returned.
        context.getTheme().resolveAttribute(attr, value, true);
        return (String) value.string;
    }

    /**
     * These codes are the ones getThemeTextAlignment decodes; alignment must be non-null, because
     * a switch on a null enum throws NullPointerException.
     */
    private static int alignmentToInt(TextAlignment alignment) {
        switch (alignment) {
            default:
            case START:
                return 0;
            case CENTER:
                return 1;
            case END:
                return 2;
        }
    }

    public static TextAlignment getThemeTextAlignment(Context context, @AttrRes int attr, TextAlignment defaultValue) {
        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(new int[]{attr});
        try {
            final int alignment = a.getInt(0, alignmentToInt(defaultValue));
            switch (alignment) {
                // Any integer other than 1 or 2 falls back to START.
                default:
                case 0:
                    return TextAlignment.START;
                case 1:
                    return TextAlignment.CENTER;
                case 2:
                    return TextAlignment.END;
            }
        } finally {
            a.recycle();
        }
    }

    public static Drawable getThemeDrawable(Context context, @AttrRes int attr) {
        return resolveDrawable(context, attr, null);
    }

    private static Drawable resolveDrawable(Context context, @AttrRes int attr, Drawable defValue) {
        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(new int[]{attr});
        try {
            // getDrawable returns null when the attribute is undefined, and the null passed by
            // getThemeDrawable leaves that null in place.
            Drawable d = a.getDrawable(0);
            if (d == null && defValue != null) {
                d = defValue;
            }
            return d;
        } finally {
            a.recycle();
        }
    }

    public static int getThemeDimensionPixelSize(Context context, @AttrRes int attr) {
        // -1 signals an undefined attribute, since getDimensionPixelSize returns the default in
        // that case.
        return resolveDimensionPixelSize(context, attr, -1);
    }

    private static int resolveDimensionPixelSize(Context context, @AttrRes int attr, int defValue) {
        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getDimensionPixelSize(0, defValue);
        } finally {
            a.recycle();
        }
    }

    public static boolean getThemeBoolean(Context context, @AttrRes int attr, boolean defValue) {
        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getBoolean(0, defValue);
        } finally {
            a.recycle();
        }
    }

    public static boolean getThemeFlag(Context context, @AttrRes int resourceId) {
        // Boolean.FALSE is unboxed, so an undefined attribute reads as false.
        return getThemeBoolean(context, resourceId, Boolean.FALSE);
    }

    /**
     * Whether a color is dark based on its weighted RGB luminance */
    public static boolean isColorDark(@ColorInt int color) {
        // Weighted luminance, with alpha ignored: pure red (255,0,0) gives 1 − 0.299 = 0.701 and
        // counts as dark, while pure green gives 1 − 0.587 = 0.413 and counts as light.
        final double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness >= 0.5;
    }

    @SuppressWarnings("deprecation")
    public static void setViewBackground(View view, Drawable background) {
        // View.setBackground exists only from API 16 (JELLY_BEAN), so older devices use the
        // deprecated setter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            view.setBackgroundDrawable(background);
        } else {
            view.setBackground(background);
        }
    }

    public static void showSoftInput(@NonNull final DialogInterface dialog, @NonNull final MaterialDialog.Builder builder) {
        // The dialog must be a MaterialDialog, or this cast throws ClassCastException.
        final MaterialDialog materialDialog = (MaterialDialog) dialog;
        if (materialDialog.getInputView() == null) return;

        // Posting defers the focus and keyboard request until the input view's queue runs, after
        // the current layout pass, so the view is attached when the request is made.
        materialDialog.getInputView().post(new Runnable() {
            @Override
            public void run() {
                materialDialog.getInputView().requestFocus();
                InputMethodManager imm = (InputMethodManager) builder
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(materialDialog.getInputView(),
                            InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    public static void hideSoftInput(@NonNull final DialogInterface dialog, @NonNull final MaterialDialog.Builder builder) {
        final MaterialDialog materialDialog = (MaterialDialog) dialog;
        if (materialDialog.getInputView() == null) return;

        InputMethodManager imm = (InputMethodManager) builder.getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The window token comes from the focused view, or else the dialog's root view;
            // without either, nothing is hidden.
            final View currentFocus = materialDialog.getCurrentFocus();
            IBinder token = null;
            if (currentFocus != null) {
                token = currentFocus.getWindowToken();
            } else if (materialDialog.getView() != null) {
                token = materialDialog.getView().getWindowToken();
            }
            if (token != null) {
                imm.hideSoftInputFromWindow(token, 0);
            }
        }
    }

    // A zero color falls back to the theme's primary text color
    public static ColorStateList createTextColorStateList(Context context, int textColor) {
        if (textColor == Color.TRANSPARENT) {
            textColor = ThemeUtils.getThemeColor(context, android.R.attr.textColorPrimary);
        }

        // ColorStateList uses the first spec that matches, so the disabled spec must come first;
        // the empty spec matches every state and serves as the fallback.
        final int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled}, // Disabled
                new int[0] // Enabled
        };

        // For opaque black 0xFF000000 the disabled color becomes alpha round(255 × 0.4) = 102,
        // which is 0x66000000.
        final int disabledColor = ThemeUtils.applyAlpha(textColor, 0.4f);

        final int[] colors = new int[]{
                disabledColor,
                textColor
        };
        return new ColorStateList(states, colors);
    }

    /**
     * A null or empty array gives false. Each element is compared with element.equals(key), so the
     * array must not hold null elements.
     */
    public static <T> boolean containsElement(@NonNull T key, @Nullable T[] array) {
        if (array == null || array.length == 0) return false;
        for (T element : array) {
            if (element.equals(key)) {
                return true;
            }
        }
        return false;
    }
}
