/*
 * Shows the detail screen for one item, taking a file path and a title from the launching intent.
 * It renders the HTML file at that path in a WebView and shows a zoomable image decoded from the
 * same path with .jpg in place of .html. If an .mp3 with the same base name exists, it also plays
 * that audio. init must run before play, because play uses the views and the path that init sets.
 * The player, is_play and is_mp3 are shared by the play button, the seek bar, the call-state
 * receiver and the progress handler, which re-posts itself every 500 ms once started. The end of
 * the track finishes the activity, and onDestroy unregisters the receiver, stops the ticks and
 * releases the player.
 */
package com.smart.qin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.smart.base.BaseActivity;
import com.smart.publics.HD_PublicClass;

import java.io.File;
import java.io.IOException;

import uk.co.senab.photoview.PhotoView;

public class HD_XiangXi extends BaseActivity {

    /**
     * What code of the message that drives the once-per-500-ms progress update.
     */
    private static final int TIME = 101;

    /**
     * Container that receives the PhotoView built in onCreate.
     */
    private LinearLayout lay_cen;

    /**
     * Detail panel that the up and down buttons show and hide; init sets its height to half the
     * screen.
     */
    private RelativeLayout relativeLayout;

    private IntentFilter filter;
    /**
     * Path of the HTML file from the PATH extra; the .mp3 and .jpg paths are built from it by
     * replacing ".html".
     */
    private String path;
    private int num;
    private String name;
    private Intent intent;
    private TextView tv_current;
    private TextView tv_totle;
    private SeekBar bar;
    /**
     * Stays null when no audio file exists or loading fails, so every use of it is guarded by
     * is_mp3 or by the play button being hidden.
     */
    private MediaPlayer play = null;
    /**
     * Tracks whether audio is treated as playing; the button, the receiver and the button icon all
     * flip it together with the player.
     */
    private boolean is_play = false;
    /**
     * Left true only when an .mp3 was found and prepared without an exception; the receiver checks
     * it before touching the player.
     */
    private boolean is_mp3 = false;
    /**
     * Each TIME message reads the position in ms, mirrors it on the seek bar (whose max is the
     * duration in ms) and shows it as mm:ss. For example, 125300 ms becomes 125 s and shows 02:05.
     * minute %= 60 wraps past an hour, so 3725 s shows 02:05. The message re-posts itself and
     * stops only when onDestroy removes it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME:
                    int current = play.getCurrentPosition();
                    bar.setProgress(current);
                    current /= 1000;
                    int minute = current / 60;
                    int second = current % 60;
                    minute %= 60;
                    tv_current.setText(String.format("%02d:%02d", minute, second));
                    sendEmptyMessageDelayed(TIME, 500);
                    break;

                default:
                    break;
            }
        }

    };
    private TextView tv_title;
    private WebView webView;
    private ImageView but_play;
    private ImageView but_share;
    private ImageView but_back;
    private Button but_down;
    private Button but_up;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hd_xiangxi);
        init();
        // Only drags by the user seek the player; the handler's own setProgress calls arrive with
        // fromUser false, so they never feed back into seekTo.
        bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (fromUser) {
                    play.seekTo(progress);
                }
            }
        });
        // The button is hidden whenever no audio is loaded, so play is non-null here. The pause
        // drawable is set while playing and the playing drawable while paused.
        but_play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_play) {
                    play.pause();
                    but_play.setBackgroundResource(R.drawable.playing);
                } else {
                    play.start();
                    but_play.setBackgroundResource(R.drawable.pause);
                }
                is_play = !is_play;
            }
        });
        // Sends a fixed plain-text message through the system chooser, titled with the activity
        // title.
        but_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
                intent.putExtra(Intent.EXTRA_TEXT,
                        "感受秦朝文化，就来秦始皇帝陵博物院：http://www.museum.example/");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, getTitle()));
            }
        });
        but_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The up button is visible only while the panel is hidden, and the down button hides the
        // panel again.
        but_up.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                relativeLayout.setVisibility(View.VISIBLE);
                but_up.setVisibility(View.GONE);
            }
        });
        but_down.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                relativeLayout.setVisibility(View.GONE);
                but_up.setVisibility(View.VISIBLE);
            }
        });
        // Runs after init, because it needs path and the audio views found there.
        play(path);

        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        // A sample size of 2 decodes at half width and half height, a quarter of the pixels; for
        // example, a 2000x1500 image becomes 1000x750.
        bmpFactoryOptions.inSampleSize = 2;

        Bitmap bmp = BitmapFactory.decodeFile(path.replace(".html", ".jpg"), bmpFactoryOptions);
        PhotoView photo = new PhotoView(HD_XiangXi.this);
        photo.setImageBitmap(bmp);
        lay_cen.addView(photo, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Loads the page first, then sets up audio if a matching .mp3 exists or hides the audio
     * controls if not.
     */
    void play(String real_path) {
        webView.loadUrl("file:///" + real_path);
        // 设置背景颜色 透明
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Returning true consumes the long press, so the WebView's own long-press handling does
        // not run.
        webView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // The audio is looked up next to the HTML file, with the same base name.
        File file = new File(real_path.replace(".html", ".mp3"));
        if (file.exists()) {
            bar.setVisibility(View.VISIBLE);
            tv_current.setVisibility(View.VISIBLE);
            tv_totle.setVisibility(View.VISIBLE);
            // The state is set to playing before prepare; the catch block below undoes it if
            // loading fails.
            play = new MediaPlayer();
            but_play.setBackgroundResource(R.drawable.pause);
            is_play = true;
            is_mp3 = true;

            try {
                play.setDataSource(real_path.replace(".html", ".mp3"));
                // prepare() is synchronous, so getDuration is valid right after it returns.
                play.prepare();
                // Converts the duration in ms to mm:ss; for example, 185000 ms becomes 185 s and
                // shows 03:05.
                int total = play.getDuration();
                total /= 1000;
                int minute = total / 60;
                int second = total % 60;
                minute %= 60;
                tv_totle.setText(String.format("%02d:%02d", minute, second));
            } catch (IllegalArgumentException | IllegalStateException | IOException e) {
                e.printStackTrace();
                // Audio that can't be loaded leaves the screen as one without audio.
                play.release();
                play = null;
                is_play = false;
                is_mp3 = false;
                bar.setVisibility(View.GONE);
                tv_current.setVisibility(View.GONE);
                tv_totle.setVisibility(View.GONE);
                but_play.setVisibility(View.GONE);
                return;
            }
            // The bar's max is set in ms, so it shares units with the positions that the handler
            // writes.
            play.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    bar.setMax(play.getDuration());
                    play.start();
                    handler.sendEmptyMessage(TIME);
                }
            });

            // Finishes the screen when the track reaches its end.
            play.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    finish();
                }
            });
        } else {
            // With no audio, play stays null and every audio control is hidden, so none of the
            // paths that use the player can be reached.
            is_play = false;
            is_mp3 = false;
            bar.setVisibility(View.GONE);
            tv_current.setVisibility(View.GONE);
            tv_totle.setVisibility(View.GONE);
            but_play.setVisibility(View.GONE);
        }
    }

    /**
     * Expects the launching intent to carry extras, with PATH and NAME. If PATH contains no
     * ".html", the derived .jpg and .mp3 paths equal PATH itself.
     */
    void init() {

        relativeLayout = (RelativeLayout) findViewById(R.id.jing_lin);
        but_back = (ImageView) findViewById(R.id.top_back);
        but_down = (Button) findViewById(R.id.but_down);
        but_up = (Button) findViewById(R.id.but_up);
        tv_title = (TextView) findViewById(R.id.top_title);
        // 设置详情区域高度为屏幕的一半
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) relativeLayout
                .getLayoutParams();
        // Half of the shared screen height; for example, a height of 1920 gives a panel 960 pixels
        // tall.
        linearParams.height = HD_PublicClass.SCREEN_HEIGHT / 2;
        relativeLayout.setLayoutParams(linearParams);

        intent = getIntent();
        Bundle bundle = intent.getExtras();
        path = bundle.getString("PATH");
        name = bundle.getString("NAME");
        tv_title.setText(name);
        tv_title.setSelected(true);
        webView = (WebView) findViewById(R.id.webview);
        bar = (SeekBar) findViewById(R.id.seekbar);
        tv_totle = (TextView) findViewById(R.id.tv_totle);
        tv_current = (TextView) findViewById(R.id.tv_current);
        but_play = (ImageView) findViewById(R.id.image_play);
        lay_cen = (LinearLayout) findViewById(R.id.centure);
        // 分享
        but_share = (ImageView) findViewById(R.id.top_share);
        but_share.setVisibility(View.VISIBLE);
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // This registration is paired with unregisterReceiver in onDestroy.
        registerReceiver(receiver, filter);
    }

    /**
     * Acts only when an .mp3 is loaded. Ringing and going off-hook pause playback if it is playing;
     * returning to idle toggles it, so a track paused by the call resumes. The icon follows the
     * click handler's convention.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            } else {
                // Reads the current call state from TelephonyManager rather than from the
                // broadcast's extras.
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                switch (tm.getCallState()) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        if (is_mp3) {
                            if (is_play) {
                                play.pause();
                                but_play.setBackgroundResource(R.drawable.playing);
                                is_play = !is_play;
                            }
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        if (is_mp3) {
                            if (is_play) {
                                play.pause();
                                but_play.setBackgroundResource(R.drawable.playing);
                                is_play = !is_play;
                            }
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        if (is_mp3) {
                            if (!is_play) {
                                play.start();
                                but_play.setBackgroundResource(R.drawable.pause);
                            } else {
                                play.pause();
                                but_play.setBackgroundResource(R.drawable.playing);
                            }
                            is_play = !is_play;
                        }
                        break;
                }
            }
        }

    };

    /**
     * Removes pending TIME messages before the player is released, so no tick reads a released
     * player. The player is stopped only if playing and then released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        handler.removeMessages(TIME);
        if (play != null) {
            if (play.isPlaying()) {
                play.stop();
            }
            play.release();
        }
        play = null;
        System.gc();
    }
}
