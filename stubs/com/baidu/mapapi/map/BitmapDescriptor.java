/*
 * Stand-in for the Baidu map SDK (a map renderer, not rebuilt): a marker picture of the app's resources.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    public final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
