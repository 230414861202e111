/*
 * Shows one list entry per book category, built from the database table named by the current
 * language plus "_Book". Tapping an entry opens HD_BooksList with that category's TYPE and NAME.
 * onCreate calls init first, because init creates the list data and the database object that the
 * rest of the method uses. The database is opened, and the list given an adapter, only when the
 * database file exists; otherwise a toast is shown.
 */
package com.smart.qin;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.adapter.BaseA;
import com.smart.base.BaseActivity;
import com.smart.database.HDmain_DataBase;
import com.smart.publics.HD_PublicClass;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：书籍模块
 * 
 */
public class HD_Books extends BaseActivity {

	private ImageView but_back;
	private TextView tv_title;
	private BaseA adapter;
	private ListView list;
	private List<Map<String, Object>> data;
	private Map<String, Object> item;
	private HDmain_DataBase mDatabase;
	private Cursor mCursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hd_books);
		init();
		File file=new File(HD_PublicClass.DATABASE_PATH);
		// Without the database file the list gets no adapter and so shows no rows to tap.
		if(file.exists()){
			HD_PublicClass.Open_Database(mDatabase,HD_PublicClass.DATABASE_PATH);
			getList(data);
			adapter = new BaseA(HD_Books.this, data);
			list.setAdapter(adapter);
		} else {
			showShortToast(R.string.app_none);
		}

		list.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent it = new Intent(HD_Books.this, HD_BooksList.class);
				// The TYPE and NAME keys match the entries built in getList.
				it.putExtra("TYPE", data.get(position).get("TYPE").toString());
				it.putExtra("NAME", data.get(position).get("NAME").toString());
				startActivity(it);
			}
		});
		but_back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 从数据库获取书籍的名称
	 */
	private void getList(List<Map<String, Object>> data) {
		// In each row, column 0 is read as the category name and column 3 as its type.
		mCursor=mDatabase.GetAllInfo(HD_PublicClass.CurrentLanguage+"_Book", 100);
		if(mCursor!=null){
			while (mCursor.moveToNext()) {
				item=new HashMap<String, Object>();
				int j=0;
				// 同一类型只添加一次
				for(int i=0;i<data.size();i++){
					// A linear scan over the entries gathered so far keeps only the first row of
					// each type. For example, rows with types 1, 1, 2 give two entries, each named
					// by the first row of its type.
					if(data.get(i).get("TYPE").toString().equals(mCursor.getString(3).toString())){
						j=1;
					}
				}
				if(j!=1){
					item.put("NAME", mCursor.getString(0).toString());
					item.put("TYPE", mCursor.getString(3).toString());
					data.add(item);
				}
			}
			// The cursor is closed once all rows are read; a null cursor only shows a toast and
			// leaves the list empty.
			mCursor.close();
		} else {
			showShortToast(R.string.none);
		}
	}

	/**
	 * 初始化数据，初始化控件
	 */
	void init() {
		but_back = (ImageView) findViewById(R.id.top_back);
		tv_title = (TextView) findViewById(R.id.top_title);
		list = (ListView) findViewById(R.id.list_book);
		data = new ArrayList<Map<String, Object>>();
		mDatabase = new HDmain_DataBase();
		tv_title.setText(R.string.app_book);
	}
}
