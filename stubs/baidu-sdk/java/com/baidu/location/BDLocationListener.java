// Stand-in for the Baidu Location SDK interface com.baidu.location.BDLocationListener, written for this project.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String s, int i);
}
