/*
 * A platform KeyboardView with one addition: a call that shows the keyboard and animates it in.
 */
package com.android.customkeyboard;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

/**
 * The on-screen keyboard of the text editor: a platform KeyboardView that can slide itself in.
 */
public class CustomKeyboardView extends KeyboardView {

    public CustomKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Makes the keyboard visible and plays the given animation on it.
     */
    public void showWithAnimation(Animation animation) {
        // Made visible first, since a hidden view would not draw the animation.
        setVisibility(View.VISIBLE);
        startAnimation(animation);
    }
}
