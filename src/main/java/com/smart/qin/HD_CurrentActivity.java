/*
 * Lists the guide units of the current type from the local database, and opens a detail screen for
 * the tapped unit. onCreate finds the views first. Only if the database file exists does it open
 * the database, fill listdata through getList and bind it with an ImageAdapter. The item click
 * reads the same listdata by position, so the rows and the list must stay in the same order.
 */
package com.smart.qin;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.adapter.ImageAdapter;
import com.smart.base.BaseActivity;
import com.smart.database.HDmain_DataBase;
import com.smart.publics.HD_PublicClass;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HD_CurrentActivity extends BaseActivity {
	private HDmain_DataBase mDatabase;
	private Cursor mcursor;
	private ImageView but_back;
	private ListView list;
	private Map<String, Object> item;
	/**
	 * One map per cursor row. Type is read by the click handler, and Name is stored but not bound
	 * to any view.
	 */
	private ArrayList<Map<String, Object>> listdata = new ArrayList<Map<String, Object>>();
	private ImageAdapter adapter ;
	private Bitmap btm ;
	private TextView tv_title;
	/**
	 * Passes each message to the default handling and does nothing else.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hd_current);
		init();
		but_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		File file = new File(HD_PublicClass.DATABASE_PATH);
		// Without the database file the user sees a toast and no adapter is set, so the list stays
		// empty.
		if (!file.exists()) {
			showShortToast(R.string.app_none);
		} else {
			HD_PublicClass.Open_Database(mDatabase, HD_PublicClass.DATABASE_PATH);
			getList(listdata);
			// Binds each map key to the view at the same index, e.g. EName to hd_tv1 and Image to
			// ImageView01.
			adapter = new ImageAdapter(this, listdata, R.layout.hd_voice_type_listitem, 
					new String[]{"EName","Image","Start","Time","Address"},
					new int[]{R.id.hd_tv1,R.id.ImageView01,R.id.hd_tv2,R.id.hd_tv3,R.id.hd_tv4});
			list.setAdapter(adapter);
		}

		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Bundle data = new Bundle();
				data.putString("NAME", listdata.get(position).get("EName").toString());
				data.putString("TYPE", listdata.get(position).get("Type").toString());
				openActivity(HD_Class.class, data);
			}
		});

	}

	void init(){
		mDatabase = new HDmain_DataBase();
		list = (ListView) findViewById(R.id.list);
		but_back = (ImageView) findViewById(R.id.top_back);
		tv_title = (TextView) findViewById(R.id.top_title);

		// A TYPE of "1" picks the app_current title, and any other value picks app_before.
		if(HD_PublicClass.TYPE.equals("1")){tv_title.setText(R.string.app_current);}else
		{tv_title.setText(R.string.app_before);}

	}
	private void getList(ArrayList<Map<String, Object>> listdata){

		// The table name is the current language plus "_Unit", filtered by TYPE. A null cursor
		// shows a toast instead of adding rows.
		mcursor = mDatabase.GetVoiceList(HD_PublicClass.CurrentLanguage+"_Unit", HD_PublicClass.TYPE);

		if(mcursor!=null){
			while(mcursor.moveToNext()){
				item = new HashMap<String, Object>();
				// Column 5 names both the row's type and its picture,
				// RESOURCE_PATH/database/<column 5>.png. Rows without that file get no Image
				// entry.
				File file = new File(HD_PublicClass.RESOURCE_PATH+"/database/"+mcursor.getString(5).toString()+".png");
				if(file.exists()){
					item.put("Image", BitmapFactory.decodeFile(HD_PublicClass.RESOURCE_PATH+"/database/"+mcursor.getString(5).toString()+".png"));
				}//图片存在时才放入
				item.put("EName", mcursor.getString(0).toString());
				item.put("Name", mcursor.getString(1).toString());
				item.put("Start", mcursor.getString(2).toString());
				item.put("Time", mcursor.getString(3).toString());
				item.put("Address", mcursor.getString(4).toString());
				item.put("Type", mcursor.getString(5).toString());
				listdata.add(item);
			}
			mcursor.close();
		}else{showShortToast(R.string.none);}
	}

}
