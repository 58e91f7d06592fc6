/*
 * Wraps the layout manager of a RecyclerView, taken once at creation, and answers the item count
 * and first visible position from it. It returns 0 or NO_POSITION when there is no layout manager,
 * and NO_POSITION when the manager is not a LinearLayoutManager.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Reads the scroll position of a RecyclerView from its LinearLayoutManager, so a
 * scroll listener can tell when the list is near its end and the next page should be loaded.
 */
public class ScrollHelper {

    private final RecyclerView.LayoutManager layoutManager;

    private ScrollHelper(RecyclerView recyclerView) {
        // Read only here, so a layout manager set on the RecyclerView later is not seen by this
        // helper.
        this.layoutManager = recyclerView.getLayoutManager();
    }

    public static ScrollHelper create(RecyclerView recyclerView) {
        return new ScrollHelper(recyclerView);
    }

    /**
     * The number of items the layout manager knows of, 0 without a layout manager.
     */
    public int getItemCount() {
        return layoutManager == null ? 0 : layoutManager.getItemCount();
    }

    /**
     * The adapter position of the first visible item, RecyclerView.NO_POSITION when none shows.
     */
    public int getFirstVisiblePosition() {
        try {
            // GridLayoutManager extends LinearLayoutManager, so grids are answered too; any other
            // manager gives NO_POSITION.
            if (layoutManager instanceof LinearLayoutManager) {
                return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return RecyclerView.NO_POSITION;
    }
}
