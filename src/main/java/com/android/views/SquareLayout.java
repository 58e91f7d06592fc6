package com.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class SquareLayout extends LinearLayout{
	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured against the width in both directions; the layout takes the smaller side.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);   
	    int width = MeasureSpec.getSize(widthMeasureSpec);
	    int height = MeasureSpec.getSize(heightMeasureSpec);
	    // Takes the smaller of the two spec sizes, so a 1080 by 720 spec gives 720 by 720, and a
	    // height size of 0 gives 0 by 0.
	    int size = width > height ? height : width;
	    setMeasuredDimension(size, size);
	}
}
