/*
 * Obtains the analytics instance so collection starts; passing the application context keeps any
 * calling screen from being held.
 */
package com.alnerel.tattoodesigns;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * First call of every screen and of the application: makes sure analytics is started for the
 * app's process.
 */
public class AppInitializer {

    public static void initialize(Context context) {
        FirebaseAnalytics.getInstance(context.getApplicationContext());
    }
}
