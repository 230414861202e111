/*
 * ViewPager subclass with only the attribute-set constructor, used for the exhibit playback pages
 * and inflated from layout XML.
 */
package com.smart.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 展品播放页的ViewPager
 */
public class PlayViewPager extends ViewPager {

	public PlayViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
