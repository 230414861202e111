/*
 * Pages through a numbered series of images in a pager, one zoomable PhotoView per page, with the
 * title showing the current page out of the total. init reads NUM, PATH and TYPE from the intent.
 * onCreate then builds num placeholder layouts, whose count is what getCount reports. The adapter
 * decodes each page's image when the pager asks for that page.
 */
package com.smart.qin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.base.BaseActivity;
import com.smart.publics.HD_PublicClass;
import com.smart.view.MyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class HD_News extends BaseActivity {

	private String path;
	private String type;
	private TextView tv_title;
	private BitmapFactory.Options bmpFactoryOptions;
	private LayoutInflater inflater;
	private MyViewPager viewPager;
	private PhotoView photo;
	private List<RelativeLayout> views;
	private Bitmap btm;
	private ImageView but_back;
	private Intent intent;
	private int num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hd_news);
		init();
		but_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// views holds num layouts only to give the pager its page count. instantiateItem builds
		// its own views for display.
		for(int i =0;i<num;i++)
		{     
			RelativeLayout lay =(RelativeLayout)inflater.inflate(R.layout.viewpager_item, null);
			views.add(lay);
			}
		viewPager.setAdapter(new PagerAdapter(){

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// Pages are removed from the container when the pager discards them, and rebuilt
				// by instantiateItem when they are needed again.
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				String str;
				// Page numbers below 10 get a leading zero, so with TYPE "A", page 4 reads A04.jpg
				// from the PATH folder. A missing file falls back to database/news.jpg.
				if(position<10){
					str= "0"+position;
				}else {str= ""+position;}
				File file = new File(HD_PublicClass.RESOURCE_PATH+ "/"+path+"/"+type+str+".jpg");
				if (file.exists()) {
					btm =BitmapFactory.decodeFile(HD_PublicClass.RESOURCE_PATH+ "/"+path+"/"+type+str+".jpg", bmpFactoryOptions);
					}else{
					btm =BitmapFactory.decodeFile(HD_PublicClass.RESOURCE_PATH+"/database/news.jpg", bmpFactoryOptions);
				}

				// btm and photo keep only the latest page built, so onDestroy can release just
				// that one bitmap.
				photo = new PhotoView(HD_News.this);
				photo.setImageBitmap(btm);
				container.addView(photo, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				return photo;
			}
			
		});
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Titles are 1-based: position 0 of 5 pages shows 1/5.
				tv_title.setText((position+1)+"/"+num);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}
	void init(){
		but_back = (ImageView) findViewById(R.id.top_back);
		tv_title = (TextView) findViewById(R.id.top_title);
		viewPager = (MyViewPager) findViewById(R.id.testViewPager1);
		intent = getIntent();
		Bundle bundle = intent.getExtras();
		num = bundle.getInt("NUM");
		path = bundle.getString("PATH");
		type = bundle.getString("TYPE");
		inflater = LayoutInflater.from(this);
		views = new ArrayList<RelativeLayout>();
		bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inSampleSize = 1;
		// The title starts at page 1 because no page change has happened yet.
		tv_title.setText("1/"+num);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the last decoded bitmap is recycled. The check skips a null bitmap and one that is
		// already recycled.
		if (btm != null && !btm.isRecycled())
        {
            btm.recycle();
            btm=null;
        }
		photo = null;
		System.gc();
	}
}
