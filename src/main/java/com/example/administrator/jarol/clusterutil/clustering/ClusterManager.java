/*
 * Groups map items into markers on a BaiduMap and sends marker taps to the item or cluster
 * listener. Items go in through addItems, which rebuilds the markers at once. The manager must
 * also be registered as the map's status-change and marker-click listener, so zoom changes
 * re-cluster and taps reach it. Each rebuild removes the markers it placed before, projects every
 * item to pixels at the current zoom, and puts each item in the first group within range. mMarkers
 * links each placed marker to its group for the click lookup.
 */
package com.example.administrator.jarol.clusterutil.clustering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按当前缩放级别把屏幕上相距不到 RADIUS 像素的点合成一个聚合点
 */
public class ClusterManager<T extends ClusterItem> implements BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMarkerClickListener {
    /**
     * The grouping distance is in world pixels at the current zoom and is not scaled by screen
     * density.
     */
    private static final int RADIUS = 100;

    private final Context mContext;
    private final BaiduMap mMap;
    /**
     * Duplicates are kept: adding the same item twice places it twice.
     */
    private final List<T> mItems = new ArrayList<T>();
    /**
     * Holds only the markers created here; onMarkerClick returns false for any other marker.
     */
    private final Map<Marker, Cluster<T>> mMarkers = new HashMap<Marker, Cluster<T>>();
    /**
     * NaN never equals a zoom level, so a status-finish event before the first rebuild always
     * triggers one.
     */
    private float mZoom = Float.NaN;
    private OnClusterClickListener<T> mClusterClickListener;
    private OnClusterItemClickListener<T> mClusterItemClickListener;

    public interface OnClusterClickListener<T extends ClusterItem> {
        /**
         * The result is returned from onMarkerClick unchanged.
         */
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        /**
         * Called only for a group of one item; the result is returned from onMarkerClick
         * unchanged.
         */
        boolean onClusterItemClick(T item);
    }

    public ClusterManager(Context context, BaiduMap map) {
        mContext = context;
        mMap = map;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        mClusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        mClusterItemClickListener = listener;
    }

    public void addItems(Collection<T> items) {
        mItems.addAll(items);
        // Every call re-clusters all items, so adding items one at a time costs a full pass each
        // time.
        cluster();
    }

    // 换掉自己放的标记：每个聚合一个标记，单个点用它自己的图标
    private void cluster() {
        // Old markers are taken off the map and forgotten before new ones are placed, so clicks
        // never resolve to a stale group.
        for (Marker marker : mMarkers.keySet()) {
            marker.remove();
        }
        mMarkers.clear();
        mZoom = mMap.getMapStatus().zoom;
        // The world is a square 256 * 2^zoom pixels wide; at zoom 10 that is 262144 pixels.
        double worldSize = 256 * Math.pow(2, mZoom);
        List<StaticCluster<T>> clusters = new ArrayList<StaticCluster<T>>();
        // Grouping is first-fit, so the order of items matters. With items at x = 0, 90 and 180 on
        // one row, 90 joins the group at 0. The item at 180 is 180 px from that group's centre, so
        // it starts a new group, even though it lies only 90 px from the second item.
        for (T item : mItems) {
            double[] point = toPoint(item.getPosition(), worldSize);
            StaticCluster<T> near = null;
            for (StaticCluster<T> c : clusters) {
                if (Math.hypot(c.x - point[0], c.y - point[1]) <= RADIUS) {
                    near = c;
                    break;
                }
            }
            if (near == null) {
                // A group's map position and pixel centre stay fixed at its first item; later
                // members do not move it.
                near = new StaticCluster<T>(item.getPosition(), point[0], point[1]);
                clusters.add(near);
            }
            near.items.add(item);
        }
        for (StaticCluster<T> c : clusters) {
            // A group of one shows that item's own icon; larger groups get a generated bubble with
            // the count.
            BitmapDescriptor icon = c.getSize() == 1 ? c.items.get(0).getBitmapDescriptor() : clusterIcon(c.getSize());
            Marker marker = mMap.addOverlay(new MarkerOptions().position(c.getPosition()).icon(icon));
            mMarkers.put(marker, c);
        }
    }

    // 经纬度 → 该级别下的世界像素坐标（Web 墨卡托，边长 256*2^zoom）
    private static double[] toPoint(LatLng latLng, double worldSize) {
        // Longitude -180..180 maps to 0..worldSize, so longitude 0 lands at half the width.
        double x = (latLng.longitude / 360 + 0.5) * worldSize;
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        // Clamping sin keeps the logarithm finite near the poles, where 1 - sin would reach zero.
        sin = Math.min(Math.max(sin, -0.9999), 0.9999);
        // y grows southward, with the equator at half the height.
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
        return new double[]{x, y};
    }

    // 圆形底色上写数量
    private BitmapDescriptor clusterIcon(int size) {
        // The bubble is a 40 dp square, for example 120 px at density 3.
        int side = (int) (40 * mContext.getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF1E88E5);
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
        paint.setColor(0xFFFFFFFF);
        // The count's text is two fifths of the bubble's side.
        paint.setTextSize(side / 2.5f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Offsetting by half of ascent plus descent centres the digits vertically in the circle.
        canvas.drawText(String.valueOf(size), side / 2f, side / 2f - (paint.ascent() + paint.descent()) / 2, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status) {
    }

    @Override
    public void onMapStatusChange(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
        // Only a zoom change re-clusters. World pixel positions depend only on zoom, so panning
        // cannot change the groups.
        if (status.zoom != mZoom) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Markers this manager did not place give null, and the method returns false for them.
        Cluster<T> cluster = mMarkers.get(marker);
        if (cluster == null) {
            return false;
        }
        // A single-item group goes to the item listener with its only item, and a larger group
        // goes to the cluster listener. If the needed listener is unset, the method returns false.
        if (cluster.getSize() == 1) {
            return mClusterItemClickListener != null
                    && mClusterItemClickListener.onClusterItemClick(cluster.getItems().iterator().next());
        }
        return mClusterClickListener != null && mClusterClickListener.onClusterClick(cluster);
    }

    private static class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        private final LatLng position;
        /**
         * Pixel coordinates at the zoom of the rebuild that made this group; they are only used
         * during that rebuild.
         */
        private final double x;
        private final double y;
        /**
         * getItems returns this same list, so callers see and can change the group's contents.
         */
        private final List<T> items = new ArrayList<T>();

        StaticCluster(LatLng position, double x, double y) {
            this.position = position;
            this.x = x;
            this.y = y;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
