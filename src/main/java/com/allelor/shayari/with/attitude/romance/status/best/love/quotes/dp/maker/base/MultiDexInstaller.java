/*
 * Offers a static install hook taking a Context; its body is empty, so calling it changes nothing.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.base;

import android.content.Context;

/**
 * Multidex is native from API 21, the app's minimum here, so there are no secondary dex files to
 * install.
 */
public class MultiDexInstaller {

    public static void install(Context context) {
    }
}
