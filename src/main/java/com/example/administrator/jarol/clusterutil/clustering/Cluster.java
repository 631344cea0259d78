/*
 * Read-only view of a group of nearby map items: its marker position, its items and their count.
 */
package com.example.administrator.jarol.clusterutil.clustering;

import com.baidu.mapapi.model.LatLng;

import java.util.Collection;

/**
 * 一组靠得很近的点
 */
public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
