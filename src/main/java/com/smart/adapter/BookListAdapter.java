/*
 * Adapter for a book list: each row is inflated from booklist_item, and its text view shows the
 * "NAME" value of the map that getItem returns for that position.
 */
package com.smart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.qin.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 书籍列表适配器：每行显示一本书的名称
 */
public class BookListAdapter extends BaseA {

	public BookListAdapter(Context context, ArrayList<Map<String, Object>> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and only a missing one is inflated. The text is set in both
		// cases, so a reused row never keeps an old name. Every map must hold a non-null "NAME",
		// because toString is called on it.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.booklist_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv)).setText(((Map<?, ?>) getItem(position))
				.get("NAME").toString());
		return convertView;
	}
}
