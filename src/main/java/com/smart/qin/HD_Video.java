/*
 * Plays one MP4 from the resource folder's shipin directory, named by the PATH extra, with the
 * NAME extra as its title and standard media controls. The activity closes when playback ends,
 * when the back button is pressed, or when a phone call rings or is in progress. The call receiver
 * is registered in init and unregistered in onDestroy, so the two must stay paired.
 */
package com.smart.qin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.smart.base.BaseActivity;
import com.smart.publics.HD_PublicClass;

import java.io.File;

public class HD_Video extends BaseActivity {
	private String path;
	private String play_path;
	private	ImageView but_back;
	private TextView tv_title;
	private String name;
	private Intent intent;
	private VideoView videoView;
	private MediaController mediaController;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hd_voide);
		init();
		// For example, PATH "intro" resolves to RESOURCE_PATH + "/shipin/intro.mp4".
		play_path = HD_PublicClass.RESOURCE_PATH + "/shipin/" + path +".mp4";
		File file = new File(play_path);
		if(file.exists()){
			videoView.setVideoPath(play_path);
			videoView.setMediaController(mediaController);
			// Controller and view are wired both ways: the view shows the controller, and the
			// controller drives the view's playback.
			mediaController.setMediaPlayer(videoView);
			videoView.requestFocus();
			videoView.start();
		}else{
			// A missing file only shows a toast; the activity stays open with nothing playing.
			showShortToast(R.string.app_build);
		}
		

		
		but_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		videoView.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
	}
	
	void init(){
		but_back = (ImageView) findViewById(R.id.top_back);
		tv_title = (TextView) findViewById(R.id.top_title);
		videoView = (VideoView)this.findViewById(R.id.video);
		intent = getIntent();
		// The launching intent must carry extras, because getExtras returns null otherwise and the
		// getString calls below would throw.
		Bundle bundle = intent.getExtras();
		path = bundle.getString("PATH");
		name = bundle.getString("NAME");
		tv_title.setText(name);
		tv_title.setSelected(true);
		mediaController = new MediaController(this);
		filter = new IntentFilter();
		filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		// Registered here, so the unregister in onDestroy relies on init having run. The receiver
		// field is initialised at construction, before this line runs.
		registerReceiver(receiver, filter);
	}
	private IntentFilter filter;
	// Closes the player when a call is ringing or in progress
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The outgoing-call branch reads the number but takes no action, so only phone-state
			// broadcasts can close the player.
			if(intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)){
				String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			}else{
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				// Reads the current state from TelephonyManager rather than from the broadcast
				// extras; the idle state leaves playback running.
				switch (tm.getCallState()) {
				case TelephonyManager.CALL_STATE_IDLE:
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					finish();
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					finish();
					break;
				default:
					break;
				}
			}
		}
	
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
}
