// Stand-in for the Baidu Map SDK class com.baidu.mapapi.BMapManager, written for this project.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
    static Context context;

    // The application context kept by SDKInitializer.initialize.
    public static Context getContext() {
        return context;
    }
}
