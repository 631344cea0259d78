/*
 * Shows device locations as clustered markers in an activity, without count labels or status
 * icons. onCreate initializes the map SDK before setContentView. It then fetches the device list
 * synchronously through updateNews, which also sets the center from the first entry. Next,
 * addMarkers adds two extra items at that center, and the camera animates there. Each marker image
 * looks up the fetched data array to label its item with the matching sn. Tapping a cluster zooms
 * to 13 and shows a count; tapping a single item shows its position.
 */
package com.example.administrator.jarol;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.example.administrator.jarol.clusterutil.clustering.Cluster;
import com.example.administrator.jarol.clusterutil.clustering.ClusterItem;
import com.example.administrator.jarol.clusterutil.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Location extends Activity implements BaiduMap.OnMapLoadedCallback {
    ImageButton back;
    private List<Map<String, Object>> list;

    String token;
    Double  jingdu_f = 104.776256;
    Double weidu_f = 31.780293;
    /**
     * Parses to 13f. Every cluster tap zooms to this level without moving the center.
     */
    float zoomLevel = Float.parseFloat("13");
    MapStatusUpdate zoomUpdate=MapStatusUpdateFactory.zoomTo(zoomLevel);
    MapView mMapView;
    MapStatus ms;
    BaiduMap mBaiduMap;
    JSONArray data;
    JSONObject json_test;

    List<MyItem> items;
    private ClusterManager<MyItem> mClusterManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which inflates the MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.location);
        SharedPreferences editor = getSharedPreferences("data", MODE_PRIVATE);
        token = editor.getString("token", "");
        mMapView = (MapView)findViewById(R.id.bmapView);
        back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mBaiduMap = mMapView.getMap();
        // The activity is its own load callback, so onMapLoaded zooms to 9 once tiles are ready.
        mBaiduMap.setOnMapLoadedCallback(this);
        // Created before updateNews and addMarkers, both of which add items to it.
        mClusterManager = new ClusterManager<MyItem>(this, mBaiduMap);
        //实例化一个ClusterManager对象
        updateNews("0");
        // 向ClusterManager 中添加标志物
        addMarkers();
        // The center comes from jingdu_f and weidu_f after updateNews: the first device if the
        // list loaded, otherwise the defaults. addMarkers has just placed two items at this same
        // point.
        ms = new MapStatus.Builder()
                //地图的中心显示经纬度
                .target(new LatLng(weidu_f, jingdu_f ))
                .zoom(8).build();
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(ms));

        mBaiduMap.setOnMapStatusChangeListener(mClusterManager);
        mBaiduMap.setOnMarkerClickListener(mClusterManager);
        //点击的是聚合点，传给cluster
        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MyItem>() {
            @Override
            public boolean onClusterClick(Cluster<MyItem> cluster) {
                mBaiduMap.animateMapStatus(zoomUpdate);
                // Shows the cluster size minus two; a cluster of 5 items displays 3.
                Toast.makeText(Location.this, "有" + (cluster.getSize()-2) +"个点",

                        Toast.LENGTH_SHORT).show();
                return false;
            }
        });
        // 添加点的单击监听
        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MyItem>() {
            @Override
            public boolean onClusterItemClick(MyItem marker) {
                // Shows the LatLng's own text form, the same string that getBitmapDescriptor
                // parses.
                Toast.makeText(Location.this, marker.getPosition().toString(), Toast.LENGTH_SHORT).show();
                return false;
            }
        });
    }
    @Override
    protected void onPause(){
        // MapView has to receive the activity's lifecycle calls, in step with it.
        mMapView.onPause();
        super.onPause();
    }
    @Override
    protected void onResume(){
        mMapView.onResume();
        super.onResume();
    }
    @Override
    protected void onDestroy(){
        mMapView.onDestroy();
        super.onDestroy();
    }

    //向地图添加Marker点
    public void addMarkers(){

        // Adds two items at the current center. onCreate calls this after updateNews, so they sit
        // on the first device's coordinate and count toward any cluster that contains it.
        LatLng point = new LatLng(weidu_f, jingdu_f);
        LatLng point1 = new LatLng(weidu_f,jingdu_f);
        List<MyItem> clusterItems = new ArrayList<MyItem>();
        //准备坐标点
        MyItem location = new MyItem(point);
        MyItem location1 = new MyItem(point1);
        clusterItems.add(location);
        clusterItems.add(location1);
        mClusterManager.addItems(clusterItems);


    }

    public void onMapLoaded() {
        ms = new MapStatus.Builder().zoom(9).build();
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(ms));
    }
    /**
     * Cluster item with one fixed position. Its marker view is inflated with the application
     * context and labeled from the activity's data.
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
            //创建node Item的时候自定义marker点
            View view = View.inflate(getApplicationContext(), R.layout.map_scenic_maker, null);
            ImageView iconView = (ImageView) view.findViewById(R.id.maker_icon);
            TextView nameView = (TextView) view.findViewById(R.id.maker_name);
            //把经纬度分割成只有数字
            String wei_jingdu_pat = mPosition.toString().replace("latitude:","");
            wei_jingdu_pat = wei_jingdu_pat.replace("longitude:","");
            String jingdu_pat = wei_jingdu_pat.substring(wei_jingdu_pat.indexOf(",")+1);
            // 去除空格
            jingdu_pat = jingdu_pat.replace(" ","");
            String weidu_pat = wei_jingdu_pat.substring(0,wei_jingdu_pat.indexOf(","));
            //去除空格
            weidu_pat = weidu_pat.replace(" ","");
            //变成同样格式
            String dizhi_pat =  jingdu_pat+","+weidu_pat;
            // The last entry whose location equals dizhi_pat exactly supplies the name. Entries
            // missing sn or location are skipped by the empty catch, and unmatched markers keep an
            // empty name.
            for( int i = 0 ; data != null && i < data.length() ; i++ ){
                try {
                    JSONObject news = data.getJSONObject(i);
                    String name = news.getString("sn");
                    String jingwei_json = news.getString("location");
                    if (dizhi_pat.equals(jingwei_json)){
                        nameView.setText(name);
                    }
                }catch (Exception e){

                }
            }
            // Sets the same drawable for every marker, matched or not.
            iconView.setImageDrawable(getResources().getDrawable(R.drawable.baiduditu));
            return BitmapDescriptorFactory.fromView(view);
        }
    }
    /**
     * Makes the same request as the fragment's version, but here sn and location are required. An
     * entry missing either makes getString throw, which ends the loop before addItems, so no items
     * are added. Returns the empty list created here.
     */
    private List<Map<String, Object>> updateNews(String index) {
        list = new ArrayList<Map<String, Object>>();
        String url = "https://203.0.113.10:3000/v1/lbs";
        APIClient api = new APIClient(url);
        api.addHeader("Authorization", token);
        try {
            Map<String, String> rep = api.executeGet();
            System.out.println(rep);
            String body = rep.get("body");
            json_test = new JSONObject(body);
            json_test.optString("data");
            String massage = json_test.getString("success");
            if ("true".equals(String.valueOf(massage))){
                data = json_test.getJSONArray("data");
                items = new ArrayList<>();
                //获取数据长度
                for( int i = 0 ; i < data.length() ; i++ ){
                    JSONObject news = data.getJSONObject(i);
                    news.getString("sn");
                    String jingweidu = news.getString("location");
                    //第一次将第一个坐标作为开始地址
                    if (i==0){
                        String weidu_string = jingweidu.substring(jingweidu.indexOf(",")+1);
                        String jingdu_string = jingweidu.substring(0,jingweidu.indexOf(","));
                        jingdu_f = Double.parseDouble(jingdu_string);
                        weidu_f = Double.parseDouble(weidu_string);
                    }
                    // Text before the comma is longitude and text after it is latitude:
                    // "120.861843,30.504664" gives LatLng(30.504664, 120.861843). A string without
                    // a comma throws and aborts the whole list.
                    String weidu_string = jingweidu.substring(jingweidu.indexOf(",")+1);
                    String jingdu_string = jingweidu.substring(0,jingweidu.indexOf(","));
                    Double jingdu_dou = Double.parseDouble(jingdu_string);
                    Double weidu_dou = Double.parseDouble(weidu_string);
                    LatLng jingdu_weidu = new LatLng(weidu_dou,jingdu_dou);
                    //准备聚合点
                    MyItem location = new MyItem(jingdu_weidu);
                    //添加聚合点
                    items.add(location);
                }
                //items数组添加数据之后进行地图显示
                mClusterManager.addItems(items);
            }else if ("false".equals(String .valueOf(massage))){
                String errmsg = json_test.getString("errmsg");
                // Shows the server's errmsg; data and the map are left unchanged.
                Toast.makeText(getApplicationContext(), errmsg , Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
