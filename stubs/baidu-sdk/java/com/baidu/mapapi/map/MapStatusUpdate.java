// Stand-in for the Baidu Map SDK class com.baidu.mapapi.map.MapStatusUpdate, written for this project.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    // null target / NaN zoom: left as it is.
    final LatLng target;
    final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
