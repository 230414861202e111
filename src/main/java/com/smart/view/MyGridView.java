/*
 * GridView that, placed inside a scrolling list item, measures to the height of all its rows
 * rather than scrolling within a fixed height.
 */
package com.smart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 列表项里的GridView，显示全部行
 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, since its top two
		// bits hold the mode; AT_MOST with that bound lets the grid take its full content height.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
