/*
 * A plain holder the share chooser fills with one app's package, label and icon.
 */
package com.android.objects;

import android.graphics.drawable.Drawable;

/**
 * One app that can receive a shared image: its package, its label and its launcher icon, as
 * listed by the in-app share chooser.
 */
public class AppDetails {
    public String packagename;
    public String app_name;
    public Drawable drawable;

    public AppDetails() {
    }
}
