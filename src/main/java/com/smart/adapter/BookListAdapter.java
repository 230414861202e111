package com.smart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smart.qin.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 书籍列表适配器：每行显示一本书的名称
 */
public class BookListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Map<String, Object>> data;

	public BookListAdapter(Context context, ArrayList<Map<String, Object>> data) {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.booklist_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv)).setText(data.get(position).get("NAME")
				.toString());
		return convertView;
	}
}
