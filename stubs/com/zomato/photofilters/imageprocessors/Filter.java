// Stand-in for Zomato's photofilters Filter: a named chain of sub filters, computed in plain Java.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * A named filter: its sub filters run in the order they were added.
 */
public class Filter {

    private final String name;
    private final List<SubFilter> subFilters = new ArrayList<>();

    public Filter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addSubFilter(SubFilter subFilter) {
        subFilters.add(subFilter);
    }

    /**
     * Filters the bitmap in place when it is mutable, otherwise a mutable ARGB_8888 copy of it,
     * and returns the filtered bitmap.
     */
    public Bitmap processFilter(Bitmap inputImage) {
        // Unlike the library, whose processFilter returns null for a null bitmap and filters the
        // given bitmap without copying it, this throws on null.
        Bitmap outputImage = inputImage.isMutable() ? inputImage : inputImage.copy(Bitmap.Config.ARGB_8888, true);
        for (SubFilter subFilter : subFilters) {
            outputImage = subFilter.process(outputImage);
        }
        return outputImage;
    }
}
