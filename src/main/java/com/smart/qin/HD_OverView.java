/*
 * Shows a two-tab information screen in which one WebView loads either an overview or a traffic
 * HTML page from the resource directory. Each tab button swaps both tab images, sets the title and
 * shows or hides the route button. init finds the views and starts a location client that reports
 * a fix about every 1000 ms. Each fix overwrites the start coordinates, so the route button opens
 * web navigation from the latest known position to a fixed end point. onDestroy stops the client
 * that init started.
 */
package com.smart.qin;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.smart.base.BaseActivity;
import com.smart.publics.HD_PublicClass;

public class HD_OverView extends BaseActivity {

    private ImageView but_back,but_overview,but_traffic,image_map,but_map;
    private TextView tv_title;
    private WebView web;
    private LinearLayout lay_center;
    private LayoutInflater inflater;

    private LocationClient mLocClient;
    /**
     * Created with the instance, so it already exists when init registers it with the location
     * client.
     */
    MyLocationListenner myListenner=new MyLocationListenner();
    private BitmapDescriptor mCurrentMarker;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    /**
     * Route start point; these defaults are used until the first location fix replaces them.
     */
    private double mLat1=39.915291;
    private double mLon1=116.403857;
    /**
     * Route end point; nothing in this class changes it.
     */
    private double mLat2=34.390329;
    private double mLon2=109.287044;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hd_overview);
        init();
        // Returning true consumes the long press, so the WebView's own long-press handling, such
        // as text selection, does not run.
        web.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        but_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The traffic tab is the only state in which the route button is visible.
        but_traffic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                but_overview.setImageResource(R.drawable.jianjie2);
                but_traffic.setImageResource(R.drawable.jiaotong2);
                web.loadUrl("file:///" + HD_PublicClass.RESOURCE_PATH+"/database/c_traffic.html");
                but_map.setVisibility(View.VISIBLE);
                tv_title.setText(R.string.app_traffic);
            }
        });
        // Restores the same state that init sets up: the overview page, the overview title and the
        // route button hidden.
        but_overview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                but_traffic.setImageResource(R.drawable.jiaotongyi);
                but_overview.setImageResource(R.drawable.jianjie1);
                web.loadUrl("file:///" + HD_PublicClass.RESOURCE_PATH+"/database/c_overview.html");
                but_map.setVisibility(View.GONE);
                tv_title.setText(R.string.app_over);
            }
        });
        but_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The coordinates are read at click time, so the route starts from the most recent
                // fix, or from the defaults if no fix has arrived yet.
                LatLng pt1 = new LatLng(mLat1, mLon1);
                LatLng pt2 = new LatLng(mLat2, mLon2);
                NaviPara para = new NaviPara();
                para.startPoint = pt1;
                para.endPoint = pt2;
                BaiduMapNavigation.openWebBaiduMapNavi(para,HD_OverView.this);
            }
        });
        image_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(HD_MapActivity.class);
            }
        });
    }
    /**
     * Must run before the listeners in onCreate are attached, because they dereference the views
     * found here, including web.
     */
    void init(){
        but_back=(ImageView)findViewById(R.id.top_back);
        tv_title=(TextView)findViewById(R.id.top_title);
        but_overview=(ImageView)findViewById(R.id.over_but_over);
        but_traffic=(ImageView)findViewById(R.id.over_but_trafic);
        image_map=(ImageView)findViewById(R.id.top_map);
        image_map.setVisibility(View.VISIBLE);
        but_map=(ImageView)findViewById(R.id.map);
        but_map.setVisibility(View.GONE);
        lay_center=(LinearLayout)findViewById(R.id.linearLayout_center);
        tv_title.setText(R.string.app_over);
        inflater=LayoutInflater.from(this);
        LinearLayout linear=(LinearLayout)inflater.inflate(R.layout.webview,null).findViewById(R.id.lrcimageview);
        // Clears the centre container first, so the inflated web-view layout is its only child.
        lay_center.removeAllViews();
        lay_center.addView(linear);
        web=(WebView)linear.findViewById(R.id.textView_display_text);
        web.loadUrl("file:///" + HD_PublicClass.RESOURCE_PATH+"/database/c_overview.html");
        but_overview.setBackgroundResource(R.drawable.jianjie2);
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListenner);
        LocationClientOption option=new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // A scan span of 1000 ms makes the client deliver repeated fixes about once per second
        // rather than a single one.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the start in init: no fixes are asked for once the screen is gone.
        mLocClient.stop();
    }
    /**
     * Inner, non-static class, so each fix can write the enclosing activity's route-start fields.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(final BDLocation location) {
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // Every fix overwrites the route start, so the navigation button follows the device's
            // latest position.
            mLat1=location.getLatitude();
            mLon1=location.getLongitude();
            Log.e("mLat1======mLon1", mLon1 + "@@@@@@@@@@@@@@" + mLat1);
            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
            MapStatusUpdateFactory.newLatLng(ll);
        }
        @Override
        public void onReceivePoi(BDLocation bdLocation) {

        }
    }
}
