/*
 * Stand-in for the Baidu map SDK's MyLocationConfiguration (not served): its location mode type.
 */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    public enum LocationMode {
        NORMAL, FOLLOWING, COMPASS
    }
}
