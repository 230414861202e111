/*
 * Shows the bundled guide map full screen in a zoomable PhotoView, with a fixed title and a back
 * button that closes the screen.
 */
package com.smart.qin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.publics.HD_PublicClass;

import uk.co.senab.photoview.PhotoView;

public class HD_MapActivity extends Activity {
	private TextView tv_title;
	private LinearLayout linearLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hd_map);
		tv_title = (TextView) findViewById(R.id.top_title);
		linearLayout = (LinearLayout) findViewById(R.id.lin);

		tv_title.setText("秦始皇帝陵博物院导览图");
		tv_title.setSelected(true);

		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		// An inSampleSize of 1 decodes the map at full resolution, with no downscaling.
		bmpFactoryOptions.inSampleSize = 1;
		Bitmap bmp = 
				BitmapFactory.decodeFile(HD_PublicClass.RESOURCE_PATH+"/database/map.png", bmpFactoryOptions);

		// The view is built in code and added to the lin container at full width and height, so
		// that container sets the map's area.
		PhotoView photo = new PhotoView(this);
		photo.setImageBitmap(bmp);
		linearLayout.addView(photo, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		findViewById(R.id.top_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
