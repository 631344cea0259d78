// Stand-in for the Baidu Location SDK class com.baidu.location.LocationClient, written for this project.
// start() reports Android's last known position (GPS first, then network) at once, or nothing.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        BDLocation result = null;
        try {
            Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (gps != null) {
                result = new BDLocation(gps.getLatitude(), gps.getLongitude(), BDLocation.TypeGpsLocation);
            } else {
                Location net = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (net != null) {
                    result = new BDLocation(net.getLatitude(), net.getLongitude(), BDLocation.TypeNetWorkLocation);
                }
            }
        } catch (SecurityException e) {
            // Without the location permission no position is known.
        }
        if (result != null) {
            for (BDLocationListener listener : listeners) {
                listener.onReceiveLocation(result);
            }
        }
    }

    public void stop() {
        // start() reports at once, so nothing is left running to stop.
    }
}
