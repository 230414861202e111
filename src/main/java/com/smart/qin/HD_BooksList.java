/*
 * Lists the books of one category, whose TYPE and NAME come from the launching intent, by querying
 * the current language's "_Book" table filtered by that type. Tapping a book looks for
 * RESOURCE_PATH/dianzi/<TYPE>.pdf. If the file exists, a delayed message 0 makes the handler open
 * it in HD_PDF. Otherwise the download address, the local zip path and the target folder are
 * handed to the inherited downLoad together with the same handler. The fields path, AutoNum and
 * the download targets are set by each tap and read later by the handler.
 */
package com.smart.qin;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdfdemo.HD_PDF;
import com.smart.adapter.BookListAdapter;
import com.smart.base.BaseActivity;
import com.smart.database.HDmain_DataBase;
import com.smart.publics.HD_PublicClass;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述：书籍列表
 * 
 */

public class HD_BooksList extends BaseActivity {

	private String type;
	private String name;
	private TextView tv_title;
	private ImageView but_back;
	private HDmain_DataBase mDatabase;
	private Cursor mCursor;
	private ArrayList<Map<String, Object>> data;
	private Map<String, Object> item;
	private BookListAdapter adapter;
	private ListView listView;
	private LinearLayout lay_back;
	private Intent intent;

	/**
	 * The initial save_native_dir is replaced on every tap that needs a download.
	 */
	private String path, save_native_dir = HD_PublicClass.RESOURCE_PATH
			+ "/tem/CHINESE.zip";
	/**
	 * Like save_native_dir, the initial zipPath is replaced by "/dianzi/" before any download.
	 */
	private String zipPath = HD_PublicClass.RESOURCE_PATH + "/CHINESE/";
	/**
	 * AutoNum holds the tapped row's TYPE value and serves as the base name of its pdf and zip
	 * files.
	 */
	private String net_address, AutoNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hd_bookslist);
		// init must run first: it reads the extras and creates the database object and the data
		// list.
		init();
		File file=new File(HD_PublicClass.DATABASE_PATH);
		if(file.exists()){
			HD_PublicClass.Open_Database(mDatabase, HD_PublicClass.DATABASE_PATH);
			getList(data);
			adapter = new BookListAdapter(this, data);
			listView.setAdapter(adapter);
		}else{
			showShortToast(R.string.app_none);
		}

		but_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				File file = new File(HD_PublicClass.RESOURCE_PATH + "/dianzi/"
						+ data.get(position).get("TYPE") + ".pdf");
				// Example: TYPE "12" gives path RESOURCE_PATH/dianzi/12.pdf, zip
				// RESOURCE_PATH/tem/12.zip and address ADD_NET/PDF/12.zip.
				AutoNum = data.get(position).get("TYPE").toString();
				path = HD_PublicClass.RESOURCE_PATH + "/dianzi/" + AutoNum
						+ ".pdf";
				// The shared static PDF_NAME is set before the viewer starts, so it holds the
				// tapped book's name.
				HD_PublicClass.PDF_NAME = data.get(position).get("NAME")
						.toString();
				if (file.exists()) {
					// The 100 ms delay goes through the handler, so the viewer opens on the main
					// thread with path already set.
					handler.sendEmptyMessageDelayed(0, 100);
				} else {
					save_native_dir = HD_PublicClass.RESOURCE_PATH + "/tem/"
							+ AutoNum + ".zip";
					zipPath = HD_PublicClass.RESOURCE_PATH + "/dianzi/";
					net_address = HD_PublicClass.ADD_NET + "/PDF/" + AutoNum
							+ ".zip";
					downLoad(net_address, save_native_dir, zipPath, handler);
				}
			}
		});
	}

	/**
	 * 从数据库中获取列表数据
	 */
	private void getList(ArrayList<Map<String, Object>> data) {
		// The "_Book" table is filtered by the category type. Column 1 supplies each book's name,
		// and column 2 its file key, which is stored as TYPE.
		mCursor = mDatabase.GetVoiceList2(
				HD_PublicClass.CurrentLanguage + "_Book", type);
		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				item = new HashMap<String, Object>();
				item.put("NAME", mCursor.getString(1));
				item.put("TYPE", mCursor.getString(2));
				data.add(item);
			}
			mCursor.close();
		} else {
			showShortToast(R.string.none);
		}
	}

	/**
	 * 初始化数据
	 */
	void init() {
		but_back = (ImageView) findViewById(R.id.top_back);
		tv_title = (TextView) findViewById(R.id.top_title);
		listView = (ListView) findViewById(R.id.list);
		mDatabase = new HDmain_DataBase();
		data = new ArrayList<Map<String, Object>>();
		lay_back = (LinearLayout) findViewById(R.id.lin_back);
		intent = getIntent();
		// The TYPE extra must be present, because chechType calls equals on it.
		type = intent.getStringExtra("TYPE");
		name = intent.getStringExtra("NAME");
		chechType(type);
		tv_title.setText(name);
		tv_title.setSelected(true);
	}

	/**
	 * 检查类型，根据类型添加背景
	 */
	void chechType(String type) {
		// Types "1" to "4" choose a background; any other value gets the same background as "1".
		if (type.equals("1")) {
			lay_back.setBackgroundResource(R.drawable.dangqianshow_back);
		} else if (type.equals("2")) {
			lay_back.setBackgroundResource(R.drawable.luoma_back);
		} else if (type.equals("3")) {
			lay_back.setBackgroundResource(R.drawable.hihuang_back);
		} else if (type.equals("4")) {
			lay_back.setBackgroundResource(R.drawable.mengya_back);
		} else {
			lay_back.setBackgroundResource(R.drawable.dangqianshow_back);
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The adapter is refreshed before HD_PDF is launched with the pdf path as the
				// intent data.
				adapter.notifyDataSetChanged();
				Uri uri = Uri.parse(path);
				Intent intent = new Intent(HD_BooksList.this, HD_PDF.class);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(uri);
				startActivity(intent);
			}
		}
	};
}
