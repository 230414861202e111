/*
 * Base for activities: it records the screen size in HD_PublicClass, offers toast and
 * activity-launch helpers, and downloads a zip archive behind a progress dialog. downLoad starts
 * an xUtils request whose callbacks share the handler, dialog, bar, doneFlag and size fields with
 * onPrepareDialog, the call receiver and onDestroy. On success the archive is unpacked, the
 * caller's Handler gets message 0 and the archive file is deleted. A ringing phone, the cancel
 * button or destruction of the activity stops a running download, which is_down tracks.
 */
package com.smart.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.PreferencesCookieStore;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.smart.publics.HD_PublicClass;
import com.smart.qin.R;
import com.smart.view.NumberProgressBar;

import java.io.File;

import org.apache.http.impl.cookie.BasicClientCookie;

public class BaseActivity extends Activity {

	protected ImageLoader imageLoader = ImageLoader.getInstance(); // 初始化图片加载工具类

	private String TAG = "BaseActivity";

	private HttpUtils http = new HttpUtils();
	/**
	 * Handle of the running download, set by downLoad and used to cancel it.
	 */
	private HttpHandler handler;
	private AlertDialog dialog;
	private View barView;
	private NumberProgressBar bar;
	private TextView doneFlag;
	private PreferencesCookieStore preferencesCookieStore;
	private IntentFilter filter;
	private String wifiAdress;
	/**
	 * Id of the download progress dialog, matched in onCreatDialog and onPrepareDialog.
	 */
	private final int Pregress_Dialog = 1;
	/**
	 * Latest byte counts from onLoading, read by onPrepareDialog to compute the percentage.
	 */
	private long currentSize;
	private long totleSize;
	/**
	 * True from the request's onStart until success or the cancel button; it guards the
	 * cancel-and-dismiss in the receiver and onDestroy, because handler and dialog are null before
	 * any download starts.
	 */
	private boolean is_down = false;
	private AlertDialog mAlertDialog;

	// 监听电话的广播，来电时取消下载
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
				String phoneNumber = intent
						.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			} else {
				// For phone-state broadcasts, the current call state decides whether to act.
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				switch (tm.getCallState()) {
				// Only ringing matters: an active download is cancelled and its dialog closed.
				case TelephonyManager.CALL_STATE_RINGING:
					if (is_down) {
						handler.cancel(true);
						dialog.dismiss();
					}
					break;
				}
			}
		}

	};

	/**
	 * 注册电话广播并记录屏幕尺寸
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregisterReceiver in onDestroy, so each create and destroy stays balanced.
		registerCallReceiver();
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();

		// Stored in shared static fields, overwritten by each activity that is created.
		HD_PublicClass.SCREEN_HEIGHT = display.getHeight();
		HD_PublicClass.SCREEN_WIDTH = display.getWidth();
	}

	void registerCallReceiver() {
		filter = new IntentFilter();
		filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// A download still running is cancelled and its dialog closed so neither outlives the
		// activity.
		if (is_down) {
			handler.cancel(true);
			dialog.dismiss();
		}
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
	}

	protected void showShortToast(final int pResId) {
		// Resolves the string resource, then shows it like the String form.
		showShortToast(getString(pResId));
	}

	protected void showShortToast(final String pMsg) {
		Toast.makeText(this, pMsg, Toast.LENGTH_SHORT).show();
	}

	protected void openActivity(final Class<?> pClass) {
		openActivity(pClass, null);
	}

	/**
	 * Launches the given activity class, copying the bundle's extras when one is passed.
	 */
	protected void openActivity(final Class<?> pClass, final Bundle pBundle) {
		final Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}

	protected void openActivity(final String pAction) {
		openActivity(pAction, null);
	}

	/**
	 * Same as the class form, but the target is resolved by intent action.
	 */
	protected void openActivity(final String pAction, final Bundle pBundle) {
		final Intent intent = new Intent(pAction);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}

	/**
	 * Returns the ConnectivityManager type of the active network, or -1 when the context is null
	 * or no active network is available.
	 */
	private int getConnectedType(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
				return mNetworkInfo.getType();
			}
		}
		return -1;
	}

	/**
	 * Reports the SSID of the current Wi-Fi connection as WifiManager gives it.
	 */
	private String checckWifiName() {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getSSID();
	}

	public void downLoad(String add_net, final String downloadDir,
			final String unZipDir, final Handler mHandler) {
		// With no network only a toast is shown and nothing is downloaded.
		if (!HD_PublicClass.isNetworkAvailable(this)) {
			showShortToast("请先连接网络");
		} else {

			// A cookie is put in a preference-backed store and attached to the shared HttpUtils
			// before the request, so it is sent with the download.
			preferencesCookieStore = new PreferencesCookieStore(this);
			BasicClientCookie cookie = new BasicClientCookie("cookie",
					"Conn=SampleClient");
			cookie.setDomain("203.0.113.10");
			cookie.setPath("/");
			preferencesCookieStore.addCookie(cookie);
			http.configCookieStore(preferencesCookieStore);

			// downloadDir is used as the target file path: the archive is written there, unzipped
			// into unZipDir and later deleted as a file.
			handler = http.download(add_net, downloadDir, false, false,
					new RequestCallBack<File>() {
						public void onStart() {
							super.onStart();
							// Marks the download active; the dialog is built here on each download
							// rather than through onCreatDialog.
							is_down = true;
							LayoutInflater loadLayout = (LayoutInflater) BaseActivity.this
									.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

							barView = loadLayout.inflate(
									R.layout.download_dialog, null);

							bar = (NumberProgressBar) barView
									.findViewById(R.id.download_progressbar);
							doneFlag = (TextView) barView.findViewById(R.id.done);

							// The unzip notice stays hidden until onSuccess swaps it in for the
							// progress bar.
							doneFlag.setVisibility(View.GONE);
							doneFlag.setText("正在解压......");
							// Uses white text on API levels up to Honeycomb.
							if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
								doneFlag.setTextColor(Color.WHITE);
							}

							bar.setVisibility(View.VISIBLE);

							AlertDialog.Builder builder = new AlertDialog.Builder(
									BaseActivity.this);
							builder.setTitle(R.string.download_dialog_title);
							builder.setView(barView);
							// Back and outside touches don't close it, so the cancel button is the
							// user's only way out.
							builder.setCancelable(false);
							builder.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Clears the flag first, so the receiver and onDestroy
											// won't try to cancel again.
											is_down = false;
											handler.cancel(true);
											dialog.dismiss();
										}
									});

							dialog = builder.create();
							// 系统级对话框
							dialog.getWindow().setType(
									WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
							dialog.show();
							Log.e("=====", "=======");
						}

						public void onLoading(long total, long current,
								boolean isUploading) {
							super.onLoading(total, current, isUploading);
							totleSize = total;
							currentSize = current;
							
							// Calls onPrepareDialog directly on each progress tick to redraw the
							// bar from the fields just stored.
							onPrepareDialog(Pregress_Dialog, dialog);							
						}

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							is_down = false;
							bar.setVisibility(View.GONE);
							doneFlag.setVisibility(View.VISIBLE);
							// Unzipping finishes before the dialog is dismissed and the caller's
							// Handler is told with message 0.
							HD_PublicClass.unZip(downloadDir, unZipDir);
							dialog.dismiss();
							mHandler.sendEmptyMessage(0);
							// The archive is removed after unpacking, leaving only the contents in
							// unZipDir.
							File delFile = new File(downloadDir);
							if (delFile.exists()) {
								delFile.delete();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Failure shows a toast and closes the dialog; the caller's Handler
							// gets no message.
							showShortToast("下载失败");
							dialog.dismiss();
						}
					});
		}
	}

	/**
	 * Builds the download dialog for Pregress_Dialog and stores it in the dialog field; any other
	 * id returns whatever that field already holds, possibly null.
	 */
	public Dialog onCreatDialog(int id) {
		switch (id) {
		case Pregress_Dialog:

			LayoutInflater loadLayout = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			barView = loadLayout.inflate(R.layout.download_dialog, null);

			bar = (NumberProgressBar) barView
					.findViewById(R.id.download_progressbar);
			doneFlag = (TextView) barView.findViewById(R.id.done);

			doneFlag.setVisibility(View.GONE);
			doneFlag.setText("正在解压......");
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
				doneFlag.setTextColor(Color.WHITE);
			}

			bar.setVisibility(View.VISIBLE);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.download_dialog_title);
			builder.setView(barView);
			builder.setCancelable(false);

			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancels the request and removes the managed dialog with this id.
					handler.cancel(true);
					removeDialog(Pregress_Dialog);
				}
			});

			dialog = builder.create();
			break;

		default:
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case Pregress_Dialog:
			// Floating-point math keeps partial progress from truncating: 512 of 2048 bytes gives
			// 0.25 * 100 = 25.
			int pregress = Double.valueOf(
					currentSize * 1.0 / totleSize * 100).intValue();
			bar.setProgress(pregress);
			// Reattaches the bar's layout to the dialog held in the field, not to the dialog
			// passed in.
			this.dialog.setView(barView);
			break;

		default:
			break;
		}
	}

	protected void dismissDialog() {

	}

}
