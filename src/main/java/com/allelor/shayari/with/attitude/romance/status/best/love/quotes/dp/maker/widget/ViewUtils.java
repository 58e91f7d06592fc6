package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.widget;

import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;

public class ViewUtils {

    // Runs on the next animation frame; before API 16 a ~16 ms delay stands in for it.
    public static void postFrame(View view, Runnable runnable) {
        if (Build.VERSION.SDK_INT >= 16) {
            // ViewCompat.postOnAnimation is reached only behind this check, so older devices never
            // call it.
            ViewCompat.postOnAnimation(view, runnable);
        } else {
            view.postDelayed(runnable, 16);
        }
    }

}
