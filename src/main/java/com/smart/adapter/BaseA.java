/*
 * Binds a list of maps to rows inflated from the book_item layout, showing each map's NAME text
 * and a fixed cover drawable for the first four positions. A ViewHolde stored in each row's tag
 * lets recycled rows skip the view lookups.
 */
package com.smart.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.qin.R;

import java.util.List;
import java.util.Map;

public class BaseA extends BaseAdapter {

	private Context context;
	/**
	 * Kept as passed, not copied; getCount and getView read it on every call.
	 */
	private List<Map<String, Object>> data;

	public BaseA(Context context, List<Map<String, Object>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolde view;
		Bitmap btm = null;
		if (convertView == null) {
			view = new ViewHolde();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.book_item, null);
			view.image = (ImageView) convertView.findViewById(R.id.iamge);
			view.tv_name = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(view);
		} else {
			view = (ViewHolde) convertView.getTag();
		}

		// Positions 0 to 3 each get their own drawable; later positions leave btm null, which also
		// clears any image left on a recycled row.
		if (position == 0) {
			btm = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.kaogu);
		} else if (position == 1) {
			btm = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.huihuang_shu);
		} else if (position == 2) {
			btm = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.nanguo_shu);
		} else if (position == 3) {
			btm = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.mengya_shu);
		}

		view.image.setImageBitmap(btm);
		// Each map needs a non-null NAME value, or toString throws.
		view.tv_name.setText(data.get(position).get("NAME").toString());

		return convertView;
	}

	/**
	 * Holds a row's image and text views.
	 */
	private class ViewHolde {
		ImageView image;
		TextView tv_name;
	}

}
