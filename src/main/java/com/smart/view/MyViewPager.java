/*
 * ViewPager subclass with only the attribute-set constructor, so it is meant to be inflated from
 * layout XML.
 */
package com.smart.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 图片浏览页的ViewPager
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
