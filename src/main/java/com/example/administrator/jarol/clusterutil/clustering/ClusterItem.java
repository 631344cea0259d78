/*
 * A map item that can be grouped, giving its coordinates and the icon shown when it stands alone.
 */
package com.example.administrator.jarol.clusterutil.clustering;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

/**
 * 可以聚合的地图点
 */
public interface ClusterItem {
    LatLng getPosition();

    BitmapDescriptor getBitmapDescriptor();
}
