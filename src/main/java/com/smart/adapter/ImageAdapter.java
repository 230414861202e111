/*
 * SimpleAdapter over a list of maps whose binder puts Bitmap values straight into image views and
 * leaves every other view to SimpleAdapter's default text binding.
 */
package com.smart.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 列表适配器：绑定文字和"Image"图片，没有图标的行图片为空
 */
public class ImageAdapter extends SimpleAdapter {

	public ImageAdapter(Context context, List<Map<String, Object>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
		setViewBinder(new ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				// Any value bound to an ImageView is cast to Bitmap and set as it is, so a null
				// value leaves the view holding no bitmap. Returning false hands text views back
				// to the default binding.
				if (view instanceof ImageView) {
					((ImageView) view).setImageBitmap((Bitmap) data);
					return true;
				}
				return false;
			}
		});
	}
}
