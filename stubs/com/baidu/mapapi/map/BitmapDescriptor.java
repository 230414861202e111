/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor (not served): a marker image, used as a type.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
