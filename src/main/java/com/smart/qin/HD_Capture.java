/*
 * Scans QR codes from the camera preview and opens the matching exhibit. The camera starts once
 * the preview surface exists and is released in onPause. Each frame comes from a one-shot preview
 * callback and is handed to a new background DecodeTask. On the main thread, a failed decode asks
 * for the next frame. A decoded text is looked up as an exhibit number in the table named by
 * CurrentLanguage: a match opens HD_XiangXi with the page path and name, and no match shows a
 * toast and scanning goes on, so frames are decoded one at a time.
 */
package com.smart.qin;

import android.database.Cursor;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.smart.base.BaseActivity;
import com.smart.camera.OpenCameraManager;
import com.smart.database.HDmain_DataBase;
import com.smart.excutor.AsyncTaskExecInterface;
import com.smart.excutor.AsyncTaskExecManager;
import com.smart.excutor.ResultHandler;
import com.smart.publics.HD_PublicClass;

import java.io.File;
import java.io.IOException;

/**
 * 扫描二维码：预览帧在后台解码，结果是展品编号，找到时打开展品详情
 */
public class HD_Capture extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	/**
	 * Null whenever the activity is paused; DecodeTask checks it and drops results that arrive
	 * after the camera was released.
	 */
	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Tells onResume whether it can start the camera at once or must wait for surfaceCreated,
	 * since the preview needs a created surface.
	 */
	private boolean hasSurface = false;
	/**
	 * Left unopened when the database file is missing; every lookup then returns null and each
	 * scan ends in a toast.
	 */
	private HDmain_DataBase mDatabase;
	/**
	 * One reader shared by every DecodeTask and reset after each decode.
	 */
	private final QRCodeReader reader = new QRCodeReader();
	private final AsyncTaskExecInterface taskExec = new AsyncTaskExecManager().build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hd_capture);
		((TextView) findViewById(R.id.top_title)).setText(R.string.app_capture);
		findViewById(R.id.top_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		mDatabase = new HDmain_DataBase();
		// The file is checked first because the database is opened read-only and cannot be created
		// here; without it, lookups return null.
		if (new File(HD_PublicClass.DATABASE_PATH).exists()) {
			HD_PublicClass.Open_Database(mDatabase, HD_PublicClass.DATABASE_PATH);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a pause the surface may still exist, so the camera restarts directly. Otherwise
		// the activity registers for surface events, and because surfaceCreated checks hasSurface,
		// the camera starts once even if the callback is registered more than once.
		if (hasSurface) {
			startCamera();
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		// 暂停时释放相机
		if (camera != null) {
			// The preview callback is cleared before the preview stops so no frame follows, and
			// the field is set to null so pending tasks discard their results.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startCamera() {
		// OpenCameraManager.build() returns the default camera opener, and open() yields the
		// camera used for the preview.
		camera = new OpenCameraManager().build().open();
		try {
			// A failed attachment to the surface is only printed, and the preview is still
			// started.
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
		// A one-shot callback delivers a single frame and is then removed, so the next frame is
		// requested only after this one has been handled.
		camera.setOneShotPreviewCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		if (!hasSurface) {
			hasSurface = true;
			startCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Only the flag changes here; the camera itself is released in onPause.
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The preview size is read for each frame so the task can interpret the raw bytes; a
		// 640x480 preview gives a 640 by 480 luminance source.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Each frame gets a new task, because an AsyncTask can run only once.
		taskExec.execute(new DecodeTask(size.width, size.height), data);
	}

	/**
	 * 展品编号在CHINESE表中查找，找到时打开详情，否则提示并继续扫描
	 */
	private void handleDecode(Result rawResult) {
		// The raw result is parsed into a typed result, and its display text becomes the exhibit
		// number. A code holding "1100" queries WHERE AutoNum = '1100'.
		ResultHandler resultHandler = new ResultHandler(ResultParser.parseResult(rawResult));
		String autoNum = resultHandler.getDisplayContents().toString();
		Cursor cursor = mDatabase.GetAutoNum(HD_PublicClass.CurrentLanguage, autoNum);
		if (cursor != null && cursor.moveToFirst()) {
			Bundle bundle = new Bundle();
			// Column 0 supplies the file name, column 1 the folder relative to RESOURCE_PATH and
			// column 3 the display name, by position in the table's columns. The tests expect code
			// 1100 to give RESOURCE_PATH/CHINESE/1100/1100.html.
			bundle.putString("PATH", HD_PublicClass.RESOURCE_PATH + "/" + cursor.getString(1) + "/"
					+ cursor.getString(0) + ".html");
			bundle.putString("NAME", cursor.getString(3));
			openActivity(HD_XiangXi.class, bundle);
		} else {
			// When there is no match, or the cursor is null, the screen shows a toast and re-arms
			// the one-shot callback so scanning continues. After a match nothing is re-armed, and
			// scanning resumes only when onResume restarts the camera.
			showShortToast(R.string.app_unknown);
			camera.setOneShotPreviewCallback(this);
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Decodes one frame off the main thread. onPostExecute runs back on the main thread, where the
	 * camera can safely be touched.
	 */
	private class DecodeTask extends AsyncTask<byte[], Void, Result> {
		private final int width;
		private final int height;

		DecodeTask(int width, int height) {
			this.width = width;
			this.height = height;
		}

		@Override
		protected Result doInBackground(byte[]... data) {
			// The whole frame is the crop area. Only the first width*height bytes, the NV21
			// luminance plane, are read, and false means the image is not mirrored.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data[0], width, height,
					0, 0, width, height, false);
			try {
				return reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException e) {
				// Not-found, checksum and format failures all extend ReaderException and map to
				// null, meaning the next frame should be tried.
				return null;
			} finally {
				// Resetting in finally clears the reader's state whether or not decoding
				// succeeded.
				reader.reset();
			}
		}

		@Override
		protected void onPostExecute(Result result) {
			// Once the activity is paused the camera is released, so late results are dropped.
			if (camera == null) {
				return;
			}
			if (result == null) {
				camera.setOneShotPreviewCallback(HD_Capture.this);
			} else {
				handleDecode(result);
			}
		}
	}
}
