/*
 * Shows a series of exhibit pages in a pager: each page displays a downsampled image, and the
 * selected page also loads a WebView and, when present, MP3 narration. A page index is padded to
 * two digits and combined with the language and the TYPE and PATH extras into a base path whose
 * .html, .jpg and .mp3 siblings are used. init reads the extras and finds the views, so it runs
 * before any listener is attached. play() creates a MediaPlayer only when the .mp3 exists, and a
 * page change releases the old player before the next one is built. A self-reposting TIME message
 * refreshes the seek bar and clock, and a phone-state receiver pauses narration around calls.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.smart.base.BaseActivity;
import com.smart.publics.HD_PublicClass;
import com.smart.view.PlayViewPager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class HD_PLayActivity extends BaseActivity{

    private ImageView but_back,but_play,but_share;
    private RelativeLayout re_play;
    private TextView tv_title,tv_totle,tv_current;
    private Button but_down,but_up;
    private RelativeLayout relativeLayout;
    private PlayViewPager viewPager;
    private LayoutInflater inflater;
    private List<RelativeLayout> relativeLayoutViews;
    private LinearLayout linearLayout;
    private Intent intent;
    private String path;
    private String name;
    private int position;
    private String type;
    /**
     * Page count from the NUM extra; it sizes the pager and appears as the denominator in the
     * title.
     */
    private int num;
    /**
     * POSITION extra as a decimal string, parsed into the starting page index.
     */
    private  String pos;

    private IntentFilter filter;
    private WebView webView;
    private SeekBar bar;
    private String real_path;
    private static  final int TIME=101;
    private MediaPlayer play=null;
    /**
     * is_play tracks whether the current player is running; is_mp3 tracks whether the current page
     * has a narration player at all. The call receiver checks is_mp3 before touching play.
     */
    private boolean is_play=false,is_mp3=false;

    /**
     * Reads play on every TIME message, which is why onPageSelected and onDestroy remove pending
     * TIME messages before releasing the player.
     */
    Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case TIME:
                    int p=play.getCurrentPosition();
                    bar.setProgress(p);
                    // Converts milliseconds to mm:ss. For example, 125400 ms gives 125 s, which is
                    // "02:05". The m%60 step drops whole hours, so 3725 s also shows as "02:05".
                    p=p/1000;
                    int m,s;
                    m=p/60;
                    s=p%60;
                    m=m%60;
                    tv_current.setText(String.format("%02d:%02d",m, s));
                    // Reposting keeps the refresh running every 500 ms until the messages are
                    // removed.
                    sendEmptyMessageDelayed(TIME, 500);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hd_playeractivity);
        init();
        //进度条监听
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
                // The handler's own setProgress calls also reach this callback, with fromUser
                // false; skipping them avoids seeking back to the position that was just read.
                if(fromUser){
                    play.seekTo(position);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        //播放监听
        but_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(is_play) {
                    play.pause();
                    but_play.setBackgroundResource(R.drawable.playing);
                }
                else {
                    play.start();
                    but_play.setBackgroundResource(R.drawable.pause);
                }
                is_play=!is_play;
            }
        });
        //分享
        but_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT,"Share");
                intent.putExtra(Intent.EXTRA_TEXT,"感受秦朝文化，就来示例博物馆：http://www.museum.example/");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, getTitle()));
            }
        });
        but_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The two buttons keep exactly one of the panel and but_up visible: up shows the panel and
        // hides itself, down hides the panel and shows up again.
        but_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relativeLayout.setVisibility(View.VISIBLE);
                but_up.setVisibility(View.GONE);
            }
        });
        but_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relativeLayout.setVisibility(View.GONE);
                but_up.setVisibility(View.VISIBLE);
            }
        });
        //调用play
        play(real_path);
        // getCount comes from relativeLayoutViews, whose size is num; the pages themselves are new
        // PhotoViews built per position, so those inflated layouts only set the count.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }
            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                container.removeView((View)object);
            }
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                //压缩
                BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                // A sample size of 2 decodes at half the width and half the height, a quarter of
                // the pixels.
                bmpFactoryOptions.inSampleSize = 2;
                String str;
                // Pads to two digits: position 7 gives "07" and position 12 gives "12". With TYPE
                // "a" and PATH "b", position 7 yields .../a b07 joined as ab07/ab07.html under the
                // language folder.
                if(position<10)
                    str = "0" + position;
                else
                     str = "" + position;
                // This overwrites the shared real_path. The pager also instantiates neighbouring
                // pages, so the field can hold a neighbour's path; onPageSelected rebuilds it
                // before playing.
                real_path=HD_PublicClass.RESOURCE_PATH+"/"+HD_PublicClass.CurrentLanguage+"/"+type+path+str+"/"+type+path+str+".html";
                // Uses the .jpg sibling of the page path; decodeFile returns null when the file is
                // missing or cannot be decoded.
                Bitmap bmp = BitmapFactory.decodeFile(real_path.replace(".html", ".jpg"), bmpFactoryOptions);
                PhotoView photoView=new PhotoView(container.getContext());
                photoView.setImageBitmap(bmp);
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return photoView;
            }
            @Override
            public int getCount() {
                return relativeLayoutViews.size();
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                String str;
                if(position<10)
                    str = "0" + position;
                else
                    str = "" + position;
                // The title is 1-based: position 0 of 5 pages shows "1/5".
                tv_title.setText((position+1) + "/" + num);
                real_path=HD_PublicClass.RESOURCE_PATH+"/"+HD_PublicClass.CurrentLanguage+"/"+type+path+str+"/"+type+path+str+".html";
                // The old player's refresh messages are removed and the player is released before
                // the new page's player is created. This keeps one MediaPlayer at a time, and the
                // handler never reads a released player.
                if(play!=null) {
                    handler.removeMessages(TIME);
                    play.stop();
                    play.reset();
                    play.release();
                    play=null;
                }
                play(real_path);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Selecting a page other than the current one fires onPageSelected, which releases the
        // player made by the earlier play call and loads the selected page.
        viewPager.setCurrentItem(position);
    }
    //play
    void  play(String path){
        webView.loadUrl("file:///"+path);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        //判断
        File file= new File(path.replace(".html", ".mp3"));
        if(file.exists()) {
            re_play.setVisibility(View.VISIBLE);
            play=new MediaPlayer();
            // The controls show the playing state as soon as the player is created, before
            // playback itself begins.
            but_play.setBackgroundResource(R.drawable.pause);
            is_play=true;
            is_mp3=true;
            try {
                play.setDataSource(path.replace(".html", ".mp3"));
                play.prepare();
                // Uses the same mm:ss formatting as the handler; for example, 90000 ms shows
                // "01:30".
                int p=play.getDuration();
                p=p/1000;
                int m,s;
                m=p/60;
                s=p%60;
                m=m%60;
                tv_totle.setText(String.format("%02d:%02d",m, s));
            } catch (IllegalArgumentException | IllegalStateException | IOException e) {
                e.printStackTrace();
                // A narration that can't be loaded leaves the page as one without audio.
                play.release();
                play=null;
                is_mp3=false;
                is_play=false;
                re_play.setVisibility(View.GONE);
                return;
            }
            play.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaplayer) {
                            // Setting the bar's maximum to the duration in milliseconds makes its
                            // progress units match play.seekTo in the seek listener.
                            bar.setMax(play.getDuration());
                            play.start();
                            handler.sendEmptyMessage(TIME);
                        }
            });
            play.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                   // When the narration ends, the screen closes rather than moving to the next
                   // page.
                   finish();
                }
            });
        }
        else {
            // With no .mp3, both flags are cleared so the call receiver leaves play alone.
            is_mp3=false;
            is_play=false;
            re_play.setVisibility(View.GONE);
        }
    }
    //init
    void init(){
        relativeLayout=(RelativeLayout)findViewById(R.id.jing_lin);
        but_back=(ImageView)findViewById(R.id.top_back);
        but_down=(Button)findViewById(R.id.but_down);
        but_up=(Button)findViewById(R.id.but_up);
        tv_title=(TextView)findViewById(R.id.top_title);
        RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        // The collapsible panel is sized to half of the shared screen height.
        linearParams.height = HD_PublicClass.SCREEN_HEIGHT/2;
        relativeLayout.setLayoutParams(linearParams);
        intent=getIntent();
        // Expects PATH, NAME, NUM, TYPE and POSITION extras. If POSITION is not a decimal string,
        // Integer.parseInt throws.
        Bundle bundle=intent.getExtras();
        path=bundle.getString("PATH");
        name=bundle.getString("NAME");
        num=bundle.getInt("NUM");
        type=bundle.getString("TYPE");
        pos=bundle.getString("POSITION");
        real_path=HD_PublicClass.RESOURCE_PATH+"/"+HD_PublicClass.CurrentLanguage+"/"+type+path+pos+"/"+type+path+pos+".html";
        position=Integer.parseInt(pos);
        tv_title.setText((Integer.parseInt(pos) + 1) + "/" + num);
        tv_title.setSelected(true);
        viewPager=(PlayViewPager)findViewById(R.id.viewpager);
        webView=(WebView)findViewById(R.id.webview);
        bar=(SeekBar)findViewById(R.id.seekbar);
        tv_totle=(TextView)findViewById(R.id.tv_totle);
        tv_current=(TextView)findViewById(R.id.tv_current);
        inflater=LayoutInflater.from(this);
        relativeLayoutViews=new ArrayList<RelativeLayout>();
        // Inflates one layout per page; they are used only through the list's size.
        for(int i=0;i<num;i++){
            RelativeLayout r=(RelativeLayout) inflater.inflate(R.layout.viewpager_item, null);
            relativeLayoutViews.add(r);
        }
        but_play=(ImageView)findViewById(R.id.image_play);
        but_share=(ImageView)findViewById(R.id.top_share);
        but_share.setVisibility(View.VISIBLE);
        re_play=(RelativeLayout)findViewById(R.id.re_down);
        filter=new IntentFilter();
        //注册广播
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Registered here and unregistered in onDestroy, so call events are handled only while
        // this screen exists.
        registerReceiver(receiver, filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String mobilenumber;
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                mobilenumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

            } else {
                // Phone-state broadcasts are handled by reading the current call state from
                // TelephonyManager rather than the intent's extras.
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                switch (manager.getCallState()) {
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        if(is_mp3){
                            // If playing, the track pauses; a paused track stays paused.
                            if(is_play) {
                                play.pause();
                                but_play.setBackgroundResource(R.drawable.playing);
                                is_play=!is_play;
                            }
                        }
                        break;
                    case  TelephonyManager.CALL_STATE_RINGING:
                        if(is_mp3){
                            // Ringing pauses a playing track, as going off-hook does.
                            if(is_play) {
                                play.pause();
                                but_play.setBackgroundResource(R.drawable.playing);
                                is_play=!is_play;
                            }
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        if(is_mp3){
                            // Idle toggles: a track paused by the call resumes.
                            if(!is_play) {
                                play.start();
                                but_play.setBackgroundResource(R.drawable.pause);
                            }
                            else {
                                play.pause();
                                but_play.setBackgroundResource(R.drawable.playing);
                            }
                            is_play=!is_play;
                        }
                        break;
                }
            }
        }
    };

    /**
     * Unregisters the receiver registered in init, and removes TIME messages before the player is
     * released so the handler cannot read it afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        handler.removeMessages(TIME);
        if(play!=null){
            play.stop();
            play.release();
        }
        play=null;
        System.gc();
    }
}
