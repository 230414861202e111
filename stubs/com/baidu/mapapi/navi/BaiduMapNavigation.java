/*
 * Stand-in for the Baidu map SDK's BaiduMapNavigation (not served): web navigation opens a VIEW
 * intent whose URI carries the start and end points.
 */
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

public class BaiduMapNavigation {

    public static void openWebBaiduMapNavi(NaviPara para, Context context) {
        String uri = String.format(Locale.US,
                "http://api.map.baidu.com/direction?origin=latlng:%f,%f|name:start"
                        + "&destination=latlng:%f,%f|name:end&mode=driving&output=html",
                para.startPoint.latitude, para.startPoint.longitude,
                para.endPoint.latitude, para.endPoint.longitude);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
