/*
 * Screen for one exhibit type, with four image buttons for exhibition, video, news and highlights.
 * init reads NAME and TYPE from the intent extras, and creatUI then sets the title and themes the
 * background and buttons. If the database file exists, the picture counts for the type are loaded
 * from the current language's "_Pic" table. A shared touch listener brightens a button while it is
 * pressed and acts on release: exhibition opens HD_MessageList; video queries video rows and opens
 * HD_VideoList only if any exist. News and highlights take a picture count from the first "_Pic"
 * row and open HD_News through the handler, either at once when the first image is already on
 * disk, or by passing a zip to downLoad.
 */
package com.smart.qin;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.base.BaseActivity;
import com.smart.database.HDmain_DataBase;
import com.smart.publics.HD_PublicClass;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：点击选择展品的界面，展览展品界面，视频展品界面，新闻展品界面，精彩展品界面
 * 
 */
public class HD_Class extends BaseActivity {
	/**
	 * Both come from the intent extras; creatUI can reset type to "1".
	 */
	private String name, type;
	private ImageView but_back;
	private TextView tv_title;
	private ImageView but_message, but_video, but_news, but_wonder;
	/**
	 * getVideoList appends to listnum on every video tap without clearing it; only its size is
	 * checked.
	 */
	private List<Map<String, Object>> listnum;
	/**
	 * Only the first row's NEWS and APPRECIATE values are read, as picture counts.
	 */
	private List<Map<String, Object>> listdata;
	private LinearLayout lay_back;
	private Map<String, Object> item;
	private HDmain_DataBase mDatabase;
	/**
	 * num holds the picture count of the last news or highlights tap and is sent to HD_News as
	 * NUM.
	 */
	private int num = 0;
	private Cursor mCursor;
	private Intent intent;
	/**
	 * The three download targets are overwritten by the news and highlights branches before
	 * downLoad uses them.
	 */
	private String save_native_dir = HD_PublicClass.RESOURCE_PATH + "/tem/CHINESE.zip";
	private String zipPath = HD_PublicClass.RESOURCE_PATH + "/CHINESE/";
	private String net_address, path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hd_class);
		init();
		// creatUI runs before getList because it may turn an unknown type into "1", and the query
		// must use that value.
		creatUI();
		File file=new File(HD_PublicClass.DATABASE_PATH);
		// Without the database file listdata stays empty. The news and highlights buttons then
		// count zero pictures and show a toast.
		if(file.exists()){
			HD_PublicClass.Open_Database(mDatabase,HD_PublicClass.DATABASE_PATH);
			getList(listdata);
		}

		// All four buttons share one listener class, which acts on the view id when the touch is
		// released.
		but_message.setOnTouchListener( new MyTouchListener());
		but_video.setOnTouchListener(new MyTouchListener());
		but_news.setOnTouchListener(new MyTouchListener());
		but_wonder.setOnTouchListener(new MyTouchListener());
		but_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 初始化控件
	 */
	void init() {
		but_back = (ImageView) findViewById(R.id.top_back);
		tv_title = (TextView) findViewById(R.id.top_title);
		tv_title.setSelected(true);
		but_message = (ImageView) findViewById(R.id.diangqianshow_show);
		but_video = (ImageView) findViewById(R.id.diangqianshow_shipin);
		but_news = (ImageView) findViewById(R.id.diangqianshow_news);
		but_wonder = (ImageView) findViewById(R.id.diangqianshow_jingcai);
		lay_back = (LinearLayout) findViewById(R.id.dangqianshow_back);
		intent=getIntent();
		Bundle bundle=intent.getExtras();
		name=bundle.getString("NAME");
		type=bundle.getString("TYPE");
		mDatabase=new HDmain_DataBase();
		listdata=new ArrayList<Map<String, Object>>();
		listnum=new ArrayList<Map<String, Object>>();
	}

	/**
	 * 根据type的值来生成UI背景
	 */
	void creatUI() {
		tv_title.setText(name);
		if(type.equals("1")){
			lay_back.setBackgroundResource(R.drawable.dangqian_back2);
			but_message.setImageResource(R.drawable.dangqianshow1);
			but_video.setImageResource(R.drawable.dangqianshow2);
			but_news.setImageResource(R.drawable.dangqianshow3);
			but_wonder.setImageResource(R.drawable.dangqianshow4);
		} else if(type.equals("2")){
			lay_back.setBackgroundResource(R.drawable.luoma_back);
			but_message.setImageResource(R.drawable.luoma_zhanlan);
			but_video.setImageResource(R.drawable.luoma_shipin);
			but_news.setImageResource(R.drawable.luoma_xinwen);
			but_wonder.setImageResource(R.drawable.luoma_jingcai);
		} else if(type.equals("3")){
			lay_back.setBackgroundResource(R.drawable.hihuang_back);
			but_message.setImageResource(R.drawable.chuao_zhanlan);
			but_video.setImageResource(R.drawable.chubao_shipin);
			but_news.setImageResource(R.drawable.chubao_xinwen);
			but_wonder.setImageResource(R.drawable.chubao_jingcai);
		} else if(type.equals("4")){
			lay_back.setBackgroundResource(R.drawable.mengya_back);
			but_message.setImageResource(R.drawable.mengya_zhnalan);
			but_video.setImageResource(R.drawable.mengya_shipin);
			but_news.setImageResource(R.drawable.mengya_xinwen);
			but_wonder.setImageResource(R.drawable.mengya_jingcai);
		} else{
			//默认的背景
			lay_back.setBackgroundResource(R.drawable.dangqian_back2);
			but_message.setImageResource(R.drawable.dangqianshow1);
			but_video.setImageResource(R.drawable.dangqianshow2);
			but_news.setImageResource(R.drawable.dangqianshow3);
			but_wonder.setImageResource(R.drawable.dangqianshow4);
			// Unknown types are rewritten, e.g. "7" becomes "1", so later queries, bundles and
			// file names all use the default type.
			type = "1";
		}
	}

	/**
	 * The 4x5 matrix adds brightness to the red, green and blue values and leaves alpha unchanged.
	 * For example, 50 lightens the pressed button, and 0 restores the identity so the image shows
	 * unchanged.
	 */
	private void changeLight(ImageView imageview, int brightness) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0,
				brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0 });
		imageview.setColorFilter(new ColorMatrixColorFilter(matrix));
	}

	/**
	 * Rows are appended to listdata itself; the single caller passes listdata, so the parameter
	 * and the field are the same list.
	 */
	void getList(List<Map<String, Object>> data) {
		// Column 0 is the news picture count and column 1 the highlights count, both parsed as
		// integers by the touch listener.
		mCursor=mDatabase.GetVoiceList2(HD_PublicClass.CurrentLanguage+"_Pic",type);
		if(mCursor != null){
			while (mCursor.moveToNext()) {
				item=new HashMap<String, Object>();
				item.put("NEWS", mCursor.getString(0).toString());
				item.put("APPRECIATE", mCursor.getString(1).toString());
				listdata.add(item);
			}
			mCursor.close();
		}
	}

	void getVideoList(List<Map<String, Object>> data) {
		// Rows from the "_VideoT" table for this type go into listnum; only their number decides
		// whether HD_VideoList opens.
		mCursor=mDatabase.GetVoiceList2(HD_PublicClass.CurrentLanguage+"_VideoT",type);
		if(mCursor!=null){
			while (mCursor.moveToNext()) {
				item = new HashMap<String, Object>();
				item.put("NEWS", mCursor.getString(0).toString());
				item.put("APPRECIATE", mCursor.getString(1).toString());
				listnum.add(item);
			}
			mCursor.close();
		}
	}

	public class MyTouchListener implements OnTouchListener {

		int position;

		public void setPosition(int positon) {
			this.position = positon;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Returning true consumes the gesture, so the UP event arrives after DOWN. CANCEL
			// restores the brightness without acting.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				changeLight((ImageView) view, 50);
				break;
			}
			case MotionEvent.ACTION_UP: {
				changeLight((ImageView) view, 0);
				switch (view.getId()) {
				case R.id.diangqianshow_show:
					Bundle data=new Bundle();
					data.putString("TYPE", type);
					data.putString("NAME", name);
					openActivity(HD_MessageList.class, data);
					break;
				case R.id.diangqianshow_shipin:
					File file1=new File(HD_PublicClass.DATABASE_PATH);
					if(file1.exists()){
						// The database is opened again before each video query.
						HD_PublicClass.Open_Database(mDatabase, HD_PublicClass.DATABASE_PATH);
						getVideoList(listnum);
					}
					if(listnum.size()>0){
						Bundle bundle1=new Bundle();
						bundle1.putString("TYPE", type);
						bundle1.putString("NAME", name);
						openActivity(HD_VideoList.class,bundle1);
					}else{
						showShortToast(R.string.app_build);
					}
					break;
				case R.id.diangqianshow_news: 
					// path holds the section name "news" and is sent to HD_News as PATH; it is not
					// a file path.
					path = "news";
					// Example: type "2" downloads ADD_NET/NEWS/201.zip and checks for news/200.jpg
					// locally.
					net_address = HD_PublicClass.ADD_NET + "/NEWS/" + type
							+ "01.zip";
					save_native_dir = HD_PublicClass.RESOURCE_PATH
							+ "/tem/news.zip";
					zipPath = HD_PublicClass.RESOURCE_PATH + "/news/";
					// An empty listdata gives 0 and a toast; parseInt throws on a non-numeric
					// value.
					num = listdata.isEmpty() ? 0 : Integer.parseInt(listdata.get(0).get("NEWS")
							.toString());
					if (num > 0) {
						File file = new File(HD_PublicClass.RESOURCE_PATH
								+ "/news/" + type + "00.jpg");
						// The first image, <type>00.jpg, is taken as the sign that the section's
						// pictures are already on disk.
						if (file.exists()) {
							handler.sendEmptyMessageDelayed(0, 100);
						} else {
							// Without a network connection the tap does nothing and shows no
							// toast.
							if (HD_PublicClass.isNetworkAvailable(HD_Class.this)) {
								downLoad(net_address, save_native_dir, zipPath,
										handler);
							}
						}
					} else {
						showShortToast(R.string.app_build);
					}
					break;
				case R.id.diangqianshow_jingcai:
					// Same steps as news, using the MOMENT folder online, the APPRECIATE count and
					// the local jingcai folder.
					path = "jingcai";
					net_address = HD_PublicClass.ADD_NET + "/MOMENT/" + type
							+ "01.zip";
					save_native_dir = HD_PublicClass.RESOURCE_PATH
							+ "/tem/jingcai.zip";
					zipPath = HD_PublicClass.RESOURCE_PATH + "/jingcai/";
					num = listdata.isEmpty() ? 0 : Integer.parseInt(listdata.get(0).get("APPRECIATE")
							.toString());
					if (num > 0) {
						File file = new File(HD_PublicClass.RESOURCE_PATH
								+ "/jingcai/" + type + "00.jpg");
						if (file.exists()) {
							handler.sendEmptyMessageDelayed(0, 100);
						} else {
							if (HD_PublicClass.isNetworkAvailable(HD_Class.this)) {
								downLoad(net_address, save_native_dir, zipPath,
										handler);
							}
						}
					} else {
						showShortToast(R.string.app_build);
					}
					break;
				default:
					break;
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				changeLight((ImageView) view, 0);
				break;
			}
			}
			return true;
		}
	}

	/**
	 * On message 0, HD_News opens with the path, num and type fields as they are when the message
	 * is handled, not when it was posted.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bundle bunder = new Bundle();
				bunder.putString("PATH", path);
				bunder.putInt("NUM", num);
				bunder.putString("TYPE", type);
				openActivity(HD_News.class, bunder);
			}
			super.handleMessage(msg);
		}
	};
}
