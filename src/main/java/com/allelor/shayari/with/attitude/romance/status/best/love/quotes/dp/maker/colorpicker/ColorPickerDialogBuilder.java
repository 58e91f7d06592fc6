/*
 * Assembles an AlertDialog whose custom view stacks a 240dp color wheel, a 0 to 100 brightness bar
 * and a 48dp preview circle. User changes flow from the wheel to the preview, and from the bar to
 * the wheel and then the preview. Chained setters forward to the wheel or to the
 * AlertDialog.Builder and return the same builder object. The positive button reads the wheel's
 * color at the moment it is pressed.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.colorpicker;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Builds the color picker dialog: an HSV wheel ({@link ColorPickerView}), a brightness bar and a
 * round preview of the chosen color. Used in one chain, e.g.
 * {@code ColorPickerDialogBuilder.with(activity).setTitle(..).initialColor(..).setPositiveButton(..).build().show()}.
 */
public class ColorPickerDialogBuilder {

    /**
     * Told the chosen color when the positive button is pressed. allColors holds that one color.
     */
    public interface ColorPickerClickListener {
        void onClick(DialogInterface dialog, int lastSelectedColor, Integer[] allColors);
    }

    /**
     * Created once in the constructor and shared by every chained setter, so each setter changes
     * the same dialog that build() creates.
     */
    private final AlertDialog.Builder builder;
    private final ColorPickerView pickerView;
    private final SeekBar valueBar;
    private final CircleColorDrawable preview;

    private ColorPickerDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
        // Used on the left, top and right only; the bottom padding is 0.
        int padding = dp(context, 16);

        pickerView = new ColorPickerView(context);
        pickerView.setLayoutParams(new LinearLayout.LayoutParams(dp(context, 240), dp(context, 240)));

        valueBar = new SeekBar(context);
        // Progress is value times 100, so 100 matches the wheel's default value of 1.
        valueBar.setMax(100);
        valueBar.setProgress(100);
        valueBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        valueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls from initialColor also reach this listener with fromUser
                // false. Ignoring them keeps the exact value taken from the color: a value of
                // 0.456 shows as 46 but stays 0.456.
                if (fromUser) {
                    pickerView.setValue(progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Starts at the wheel's selected color, white by default.
        preview = new CircleColorDrawable(pickerView.getSelectedColor());
        ImageView previewView = new ImageView(context);
        previewView.setImageDrawable(preview);
        previewView.setLayoutParams(new LinearLayout.LayoutParams(dp(context, 48), dp(context, 48)));
        // From here on, every color change from a touch or from setValue repaints the preview.
        pickerView.setOnColorChangedListener(preview::setColor);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding, padding, 0);
        layout.addView(pickerView);
        layout.addView(valueBar);
        layout.addView(previewView);
        builder.setView(layout);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(int titleId) {
        builder.setTitle(titleId);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        pickerView.setInitialColor(color);
        // Reads the value back after setInitialColor so the bar matches the color's brightness.
        // For example, 0xFF808080 has value 128/255, about 0.502, which gives progress 50.
        valueBar.setProgress(Math.round(pickerView.getValue() * 100));
        // Set directly because setInitialColor does not call the change listener.
        preview.setColor(color);
        return this;
    }

    public ColorPickerDialogBuilder wheelType(ColorPickerView.WheelType wheelType) {
        pickerView.setWheelType(wheelType);
        return this;
    }

    /**
     * Number of rings of dots on the wheel.
     */
    public ColorPickerDialogBuilder density(int density) {
        // Values below 2 are raised to 2 by the view.
        pickerView.setDensity(density);
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(ColorPickerView.OnColorSelectedListener listener) {
        pickerView.setOnColorSelectedListener(listener);
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(int textId, ColorPickerClickListener listener) {
        // The color is read when the button is pressed, so later touches are included. The
        // listener is called without a null check and must not be null.
        builder.setPositiveButton(textId, (dialog, which) -> {
            int color = pickerView.getSelectedColor();
            listener.onClick(dialog, color, new Integer[]{color});
        });
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textId, listener);
        return this;
    }

    public AlertDialog build() {
        return builder.create();
    }

    /**
     * Converts dp to whole pixels using the screen density and rounds. At density 2.0, 16dp gives
     * 32px; at 1.5, 16dp gives 24px.
     */
    private static int dp(Context context, int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics()));
    }
}
