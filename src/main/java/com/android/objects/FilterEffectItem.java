/*
 * A plain holder for one filter choice; a null filter marks the unfiltered entry.
 */
package com.android.objects;

import com.zomato.photofilters.imageprocessors.Filter;

/**
 * One entry of the editor's filter strip: its label, its preview image and the filter it applies.
 * The "Normal" entry has no filter.
 */
public class FilterEffectItem {
    public String filterName;
    public String image;
    public Filter filter;

    public FilterEffectItem() {
    }
}
