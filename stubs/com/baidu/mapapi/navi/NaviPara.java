/*
 * Stand-in for the Baidu map SDK's NaviPara (not served): a navigation's start and end points.
 */
package com.baidu.mapapi.navi;

import com.baidu.mapapi.model.LatLng;

public class NaviPara {

    public LatLng startPoint;
    public LatLng endPoint;
}
