// Stand-in for the Baidu Map SDK class com.baidu.mapapi.SDKInitializer, written for this project.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
        BMapManager.context = context.getApplicationContext();
    }
}
