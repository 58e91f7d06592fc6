/*
 * Draws the theme's list divider between RecyclerView rows laid out vertically or horizontally.
 * getItemOffsets reserves a gap the size of the divider after each item, below it or to its right.
 * onDraw then paints the divider into that gap for every attached child. The orientation, checked
 * in setOrientation, picks both the side of the gap and the drawing routine.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable divider;
    private int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        this.divider = styledAttributes.getDrawable(0);
        // A TypedArray has to be recycled once it has been read; the drawable taken from it stays
        // usable.
        styledAttributes.recycle();
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        // Any other value throws.
        if (orientation == LinearLayoutManager.HORIZONTAL || orientation == LinearLayoutManager.VERTICAL) {
            this.orientation = orientation;
            return;
        }
        throw new IllegalArgumentException("invalid orientation");
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent) {
        // Only VERTICAL selects drawVertical; setOrientation allows HORIZONTAL as the only other
        // value.
        if (this.orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(canvas, parent);
        } else {
            drawHorizontal(canvas, parent);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts below the child's bottom margin. A child ending at 200 with an
            // 8-pixel margin and a 2-pixel divider gets bounds from 208 to 210, spanning the
            // padded width.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = this.divider.getIntrinsicHeight() + top;
            this.divider.setBounds(left, top, right, bottom);
            this.divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Mirrors drawVertical along x, placing the divider to the right of the child's right
            // margin across the padded height.
            int left = child.getRight() + params.rightMargin;
            int right = this.divider.getIntrinsicWidth() + left;
            this.divider.setBounds(left, top, right, bottom);
            this.divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (this.orientation == LinearLayoutManager.VERTICAL) {
            // Only one side is reserved, so the first item has no gap above it or to its left.
            outRect.set(0, 0, 0, this.divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, this.divider.getIntrinsicWidth(), 0);
        }
    }
}
