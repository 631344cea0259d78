/*
 * Shows the selected device as one marker on a map and opens Editingequipment to change its
 * position. onActivityCreated reads sn, status and the "位置:lng,lat" location from the "data"
 * prefs, falls back to a fixed point when there is none, adds one cluster item there and zooms to
 * it. MyItem draws the marker from the sn and status fields, so those must be read before the
 * cluster manager renders. The MapView's lifecycle is forwarded from the fragment's pause, resume
 * and destroy.
 */
package com.example.administrator.jarol;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.example.administrator.jarol.clusterutil.clustering.ClusterItem;
import com.example.administrator.jarol.clusterutil.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.List;

public class DeviceLocationFragment extends Fragment {
    MapView mMapView;
    BaiduMap mBaiduMap;
    Button bianji;
    /**
     * Read from prefs in onActivityCreated and used by MyItem whenever it draws the marker.
     */
    String sn, zhuangtai;
    private ClusterManager<MyItem> mClusterManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The map SDK is initialized before inflating the layout that holds the MapView.
        SDKInitializer.initialize(getActivity().getApplicationContext());
        View rootView = inflater.inflate(R.layout.devicelocation, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SharedPreferences editor = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        sn = editor.getString("sn", "");
        zhuangtai = editor.getString("zhuangtai", "");
        // "位置:<经度>,<纬度>"，没有时用默认位置
        String jingweidu = editor.getString("Location", "").replace("位置:", "");
        // The default longitude and latitude, used when no location is saved.
        double jingdu_dou = 120.861843;
        double weidu_dou = 30.504664;
        // Empty covers a key that was never set; "null" covers a device listed without a location.
        if (!jingweidu.isEmpty() && !jingweidu.equals("null")) {
            // The text before the first comma is the longitude and the text after it the latitude,
            // e.g. "120.5,30.2" gives 120.5 and 30.2.
            jingdu_dou = Double.parseDouble(jingweidu.substring(0, jingweidu.indexOf(",")));
            weidu_dou = Double.parseDouble(jingweidu.substring(jingweidu.indexOf(",") + 1));
        }
        // LatLng takes latitude first, the reverse of the order in the stored text.
        LatLng cenpt = new LatLng(weidu_dou, jingdu_dou);

        mMapView = (MapView) getActivity().findViewById(R.id.device_map);
        mBaiduMap = mMapView.getMap();
        mClusterManager = new ClusterManager<MyItem>(getContext(), mBaiduMap);
        // Map status changes are passed to the cluster manager so it can recluster as the map pans
        // or zooms.
        mBaiduMap.setOnMapStatusChangeListener(mClusterManager);
        List<MyItem> items = new ArrayList<MyItem>();
        items.add(new MyItem(cenpt));
        mClusterManager.addItems(items);
        // Zoom 18 centres closely on the single device marker.
        MapStatus ms = new MapStatus.Builder().target(cenpt).zoom(18.0f).build();
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(ms));

        bianji = (Button) getActivity().findViewById(R.id.bianji);
        bianji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), Editingequipment.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
    }

    @Override
    public void onPause() {
        // MapView needs the host's lifecycle calls forwarded to pause, resume and release its
        // rendering. The same is done in onResume and onDestroy.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Cluster item for the one device marker. It reads the fragment's sn and zhuangtai each time
     * it is drawn.
     */
    public class MyItem implements ClusterItem {
        private final LatLng mPosition;

        public MyItem(LatLng latLng) {
            mPosition = latLng;
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }

        @Override
        public BitmapDescriptor getBitmapDescriptor() {
            // Inflates a small layout labelled with the serial number and turns it into the marker
            // bitmap.
            View view = View.inflate(getActivity(), R.layout.map_scenic_maker, null);
            ImageView iconView = (ImageView) view.findViewById(R.id.maker_icon);
            TextView nameView = (TextView) view.findViewById(R.id.maker_name);
            nameView.setText(sn);
            // Either spelling of online selects the online icon. Any other status, including
            // empty, gets the other icon.
            if (zhuangtai.equals("online") || zhuangtai.equals("在线")) {
                iconView.setImageResource(R.drawable.baiduditu);
            } else {
                iconView.setImageResource(R.drawable.baidutidus);
            }
            return BitmapDescriptorFactory.fromView(view);
        }
    }
}
