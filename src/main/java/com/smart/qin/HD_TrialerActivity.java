/*
 * Shows a swipeable, zoomable gallery of numbered JPEG pages from the resource folder's database
 * directory. It starts at the page given by the POSITION extra, out of NUM pages (default 4). init
 * must run first, because it reads the extras, finds the views and sets up the decode options that
 * the pager adapter uses. The adapter builds one PhotoView per page on demand, while the
 * page-change listener updates the "n/total" title and the caption read from a matching .txt file.
 * Two buttons toggle the caption panel, and onDestroy releases the most recently decoded bitmap.
 */
package com.smart.qin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.base.BaseActivity;
import com.smart.publics.HD_PublicClass;
import com.smart.view.MyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class HD_TrialerActivity extends BaseActivity {
	
	private Button but_hide;
	private Button but_show;
	private ImageView but_back;
	/**
	 * Page total from the NUM extra; it sets how many layouts are inflated below, and so the
	 * pager's page count.
	 */
	private int num;
	private TextView tv_title;
	private TextView tv_content;
	private LayoutInflater inflater;
	private Intent intent;
	private List<RelativeLayout> relativeLayoutViews;
	private MyViewPager viewpager;
	private int position;
	private PhotoView photo = null;
	/**
	 * Overwritten by every instantiateItem call, so it holds only the bitmap of the page built
	 * last.
	 */
	private Bitmap btm;
	private BitmapFactory.Options bmpFactoryOptions;
	private LinearLayout lay_show;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hd_traileractivity);
		init();
		for(int i = 0; i < num; i++){
			// These layouts are never shown; the adapter only counts them, so the list size is the
			// page count.
			RelativeLayout lay = (RelativeLayout) inflater.inflate(R.layout.viewpager_item, null);
			relativeLayoutViews.add(lay);
		}
		
		viewpager.setAdapter(new PagerAdapter() {
			
			@Override
			public int getCount() {
				return relativeLayoutViews.size();
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View)object);
			}
	

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				//这是加载显示图层，可以在这加载其它的布局
				
					File file = new File(HD_PublicClass.RESOURCE_PATH + "/database/" + (position + 1) + ".jpg");
					if(file.exists()){	
						btm = BitmapFactory.decodeFile(HD_PublicClass.RESOURCE_PATH + "/database/" + (position + 1) + ".jpg",bmpFactoryOptions);
					}else{
						// A missing file leaves the page as an empty PhotoView rather than
						// failing.
						btm = null;
					}
					
					photo = new PhotoView(HD_TrialerActivity.this);
					photo.setImageBitmap(btm); 
					container.addView(photo, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
					return photo;
			}
		});
		// Set after the adapter is attached so the starting page exists; init has already filled
		// the title and caption for it.
		viewpager.setCurrentItem(position);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The title is 1-based, so current item 2 with num 10 shows "3/10". The caption
				// file uses the 0-based index, so page 2 reads 2.txt.
				tv_title.setText(viewpager.getCurrentItem() + 1 + "/"
						+ num);
				tv_content.setText(HD_PublicClass.getTextShow(HD_PublicClass.RESOURCE_PATH + "/database/"+ viewpager.getCurrentItem()+".txt"));
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		but_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		but_show.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opening the caption panel hides the show button; the hide button below reverses
				// both.
				lay_show.setVisibility(View.VISIBLE);
				but_show.setVisibility(View.GONE);
			}
		});
		but_hide.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				lay_show.setVisibility(View.GONE);
				but_show.setVisibility(View.VISIBLE);
			}
		});
	
	}
	
	void init(){
		viewpager = (MyViewPager) findViewById(R.id.mypager);
		but_back = (ImageView) findViewById(R.id.top_back);
		tv_title = (TextView) findViewById(R.id.top_title);
		intent = getIntent();
		position = intent.getIntExtra("POSITION", 0);
		num = intent.getIntExtra("NUM", 4);
		but_show = (Button) findViewById(R.id.but1);
		but_hide = (Button) findViewById(R.id.view_but);
		lay_show = (LinearLayout) findViewById(R.id.view_lin);
		tv_content = (TextView) findViewById(R.id.web);
		inflater = LayoutInflater.from(this);
		relativeLayoutViews = new ArrayList<RelativeLayout>();
		bmpFactoryOptions = new BitmapFactory.Options();
		// Decodes at half width and half height, so a 1600x1200 image is held as 800x600 pixels, a
		// quarter of the memory.
		bmpFactoryOptions.inSampleSize = 2;//写入内存的时候会缩小
		tv_title.setText(position+1 + "/" + num);
		tv_content.setText(HD_PublicClass.getTextShow(HD_PublicClass.RESOURCE_PATH + "/database/"+ position+".txt"));
		ViewGroup.LayoutParams lp = lay_show.getLayoutParams();
		// The caption panel height becomes half the screen height, e.g. 1280 gives 640.
		lp.height = HD_PublicClass.SCREEN_HEIGHT/2;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the last decoded bitmap unless it is absent or already recycled.
		if(btm != null && !btm.isRecycled()){
			btm.recycle();
			btm = null;
		}		
		photo = null;
		System.gc();
	}
	
}
