/*
 * Runs the home screen. On create, it measures the screen width, deletes a leftover directory on
 * external storage and sizes six tile buttons in proportion to that width. When HD_PublicClass.IN
 * is 1, an intro runs as a chain of animations, each started from the end of the one before: an
 * image animation, then left and right panels, then the tiles fading in over three waves. After
 * the last wave starts, if the database path is missing, a download is started with a URL, a local
 * zip path and a target folder. Touching a tile brightens it, and releasing it restores the tile
 * and opens the matching screen. Back exits only on a second press within two seconds.
 */
package com.smart.qin;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.smart.base.BaseActivity;
import com.smart.publics.HD_PublicClass;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {
    private ImageView but1;
    private ImageView but2;
    private ImageView but3;
    private ImageView but4;
    private ImageView but5;
    private ImageView but6;
    private ImageView image1;
    private ImageView image3;
    private RelativeLayout main;
    /**
     * Volatile because the Timer thread in exitBy2Click resets it while the UI thread reads it.
     */
    private volatile Boolean isExit = false;

    private LinearLayout rightLayout;

    private LinearLayout leftLayout;

    private LinearLayout animLayout;

    /**
     * Screen width in pixels, from which every tile size is derived.
     */
    private int SCREEN_W;

    private String net_address;

    /**
     * Default download paths; the intro chain overwrites both before it calls downLoad.
     */
    private String save_native_dir = HD_PublicClass.RESOURCE_PATH + "/tem/CHINESE.zip";
    private String zipPath = HD_PublicClass.RESOURCE_PATH + "/CHINESE/";

    Animation animation;

    /**
     * Handed to downLoad; its handleMessage does nothing beyond the base class.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        WindowManager manager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        SCREEN_W = outMetrics.widthPixels;
        // Removes the Qin_Res06 directory under external storage on every create, if it exists.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Qin_Res06");
        if (file.exists()) {
            RecursionDeleteFile(file);
        }
        init();

    }

    /**
     * 递归删除文件
     *
     * @param file
     */
    private void RecursionDeleteFile(File file) {
        // Deletes depth-first: children go before their directory, because File.delete does not
        // remove a non-empty directory. The return values are not checked.
        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            // listFiles returns null on an I/O error or when the path is not a directory; an empty
            // or unreadable directory is deleted directly.
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }
            for (File f : childFile) {
                RecursionDeleteFile(f);
            }
            file.delete();
        }
    }

    void init() {
        leftLayout = (LinearLayout) findViewById(R.id.leftLayout);
        rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
        animLayout = (LinearLayout) findViewById(R.id.animLayout);
        main = (RelativeLayout) findViewById(R.id.main);
        // 开门
        image1 = (ImageView) findViewById(R.id.image1);
        image3 = (ImageView) findViewById(R.id.main_image3);

        but2 = (ImageView) findViewById(R.id.main_anniu2);
        but3 = (ImageView) findViewById(R.id.main_anniu3);
        but4 = (ImageView) findViewById(R.id.main_anniu4);
        but5 = (ImageView) findViewById(R.id.main_anniu5);
        but6 = (ImageView) findViewById(R.id.main_anniu6);
        but1 = (ImageView) findViewById(R.id.main_anniu1);
        // 秦始皇帝陵(1/3,5/6)SCREEN_W
        android.widget.LinearLayout.LayoutParams linearParams = (android.widget.LinearLayout.LayoutParams) but1
                .getLayoutParams();
        // Integer math multiplies before dividing to keep precision. On a 1080-pixel-wide screen,
        // every tile is 360 wide, and the heights are 900 here, 450 for tiles 2 and 3, and 300 for
        // tiles 4 to 6. So tile 1 matches two stacked half tiles or three stacked third tiles.
        linearParams.width = SCREEN_W / 3;
        linearParams.height = SCREEN_W * 5 / 6;
        but1.setLayoutParams(linearParams);

        // 预告片(1/3,5/12)
        android.widget.LinearLayout.LayoutParams linearParams1 = (android.widget.LinearLayout.LayoutParams) but2
                .getLayoutParams();
        linearParams1.width = SCREEN_W / 3;
        linearParams1.height = SCREEN_W * 5 / 12;
        but2.setLayoutParams(linearParams1);

        // 兵马俑(1/3,5/12)
        android.widget.LinearLayout.LayoutParams linearParams2 = (android.widget.LinearLayout.LayoutParams) but3
                .getLayoutParams();
        linearParams2.width = SCREEN_W / 3;
        linearParams2.height = SCREEN_W * 5 / 12;
        but3.setLayoutParams(linearParams2);

        // 中国秦博(1/3,5/18)
        android.widget.LinearLayout.LayoutParams linearParams3 = (android.widget.LinearLayout.LayoutParams) but4
                .getLayoutParams();
        linearParams3.width = SCREEN_W / 3;
        linearParams3.height = SCREEN_W * 5 / 18;
        but4.setLayoutParams(linearParams3);

        // (1/3,5/18)
        android.widget.LinearLayout.LayoutParams linearParams4 = (android.widget.LinearLayout.LayoutParams) but5
                .getLayoutParams();
        linearParams4.width = SCREEN_W / 3;
        linearParams4.height = SCREEN_W * 5 / 18;
        but5.setLayoutParams(linearParams4);

        // (1/3,5/18)
        android.widget.LinearLayout.LayoutParams linearParams5 = (android.widget.LinearLayout.LayoutParams) but6
                .getLayoutParams();
        linearParams5.width = SCREEN_W / 3;
        linearParams5.height = SCREEN_W * 5 / 18;
        but6.setLayoutParams(linearParams5);
        // 设置进入首页的动画
        if (HD_PublicClass.IN == 1) {
            animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.earth);
            image1.startAnimation(animation);
            animation.setAnimationListener(animationListener);

        }
        // 设置监听
        but1.setOnTouchListener(new MyTouchListener());
        but2.setOnTouchListener(new MyTouchListener());
        but3.setOnTouchListener(new MyTouchListener());
        but4.setOnTouchListener(new MyTouchListener());
        but5.setOnTouchListener(new MyTouchListener());
        but6.setOnTouchListener(new MyTouchListener());

    }

    /**
     * The 4x5 color matrix adds brightness to the red, green and blue offsets and leaves alpha as
     * it is. For example, 50 lifts each channel by 50 and clamps at 255, while 0 gives the
     * identity and restores the image.
     */
    private void changeLight(ImageView imageview, int brightness) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.set(new float[]{1, 0, 0, 0, brightness, 0, 1, 0, 0,
                brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0});
        imageview.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key reaches the double-press exit; the method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }

        return false;
    }

    /**
     * The first back press shows a toast and opens a 2000 ms window. A second press inside it
     * finishes the activity. The reset runs on the Timer's own thread, which then ends.
     */
    private void exitBy2Click() {
        if (isExit == false) {
            isExit = true;
            Toast.makeText(this, R.string.app_exit, Toast.LENGTH_SHORT).show();
            final Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                    tExit.cancel();
                }
            }, 2000);

        } else {
            finish();
        }
    }

    /**
     * Each stage starts the next from its onAnimationEnd, so the order is: intro image, then left
     * and right panels, then tile 1, then tiles 2 and 3 with image3, then tiles 4 to 6.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            image1.setVisibility(View.GONE);
            animLayout.setVisibility(View.VISIBLE);
            // 左侧 页进入
            Animation leftOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.translate_left);
            // 右侧门进入动画
            Animation rightOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.translate_right);
            // setAnimation only attaches the animations; they run when the layouts in animLayout,
            // just made visible, are drawn.
            leftLayout.setAnimation(leftOutAnimation);
            rightLayout.setAnimation(rightOutAnimation);
            leftOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Animation tanru = AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.my_alpha_action1);
                    // The door panels are hidden and the main grid is shown before tile 1 fades
                    // in.
                    animLayout.setVisibility(View.GONE);
                    main.setVisibility(View.VISIBLE);
                    but1.setAnimation(tanru);
                    but1.setVisibility(View.VISIBLE);

                    tanru.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // One instance is shared by tiles 2 and 3, so they fade together and
                            // the wave's end listener fires once. image3 gets its own animation,
                            // which the chain does not wait on.
                            Animation tanru = AnimationUtils.loadAnimation(
                                    getApplicationContext(), R.anim.my_alpha_action1);
                            but2.setAnimation(tanru);
                            but2.setVisibility(View.VISIBLE);
                            but3.setAnimation(tanru);
                            but3.setVisibility(View.VISIBLE);
                            Animation danru = AnimationUtils.loadAnimation(
                                    getApplicationContext(), R.anim.my_alpha_action);
                            image3.setAnimation(danru);
                            image3.setVisibility(View.VISIBLE);

                            tanru.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    Animation tanru = AnimationUtils.loadAnimation(
                                            getApplicationContext(), R.anim.my_alpha_action1);
                                    but4.setAnimation(tanru);
                                    but4.setVisibility(View.VISIBLE);
                                    but5.setAnimation(tanru);
                                    but5.setVisibility(View.VISIBLE);
                                    but6.setAnimation(tanru);
                                    but6.setVisibility(View.VISIBLE);
                                    // The download is started only if the database path does not
                                    // exist.
                                    File file = new File(HD_PublicClass.DATABASE_PATH);
                                    // 下载并解压资源
                                    if (!file.exists()) {
                                        // Replaces the default paths with the database URL, a
                                        // temporary zip location and a destination folder.
                                        net_address = HD_PublicClass.ADD_NET + "/SHOW/database.zip";
                                        Log.e("====", net_address);
                                        save_native_dir = HD_PublicClass.RESOURCE_PATH
                                                + "/tem/database.zip";
                                        zipPath = HD_PublicClass.RESOURCE_PATH + "/database/";
                                        // 下载
                                        downLoad(net_address, save_native_dir, zipPath, handler);
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }
    };

    /**
     * position can be set through setPosition but is not read by onTouch; tiles are routed by view
     * id instead.
     */
    public class MyTouchListener implements OnTouchListener {
        int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    changeLight((ImageView) v, 50);
                    break;
                case MotionEvent.ACTION_UP:
                    changeLight((ImageView) v, 0);
                    switch (v.getId()) {
                        case R.id.main_anniu1:
                            // Tiles 1 and 3 open the same activity; they differ only in the shared
                            // TYPE value set just before.
                            HD_PublicClass.TYPE = "1";
                            openActivity(HD_CurrentActivity.class);
                            break;
                        case R.id.main_anniu2:
                            openActivity(HD_Trailer.class);
                            break;
                        // 兵马俑
                        case R.id.main_anniu3:
                            HD_PublicClass.TYPE = "2";
                            openActivity(HD_CurrentActivity.class);
                            break;
                        // 秦博
                        case R.id.main_anniu4:
                            openActivity(HD_Books.class);
                            break;
                        case R.id.main_anniu5:
                            openActivity(HD_Capture.class);
                            break;
                        case R.id.main_anniu6:
                            openActivity(HD_OverView.class);
                            break;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    changeLight((ImageView) v, 0);
                    break;
            }
            return true;
        }
    }
}
