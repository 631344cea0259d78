/*
 * Shows a dashboard fragment with device counts and a clustered map of device locations. When the
 * activity is created it reads the saved token and fills the three count labels from one GET
 * request (shebei). It then fetches a device list (updateNews), turns each location string into a
 * cluster item and centers the map on the first one. The fetched JSON array stays in data, so each
 * MyItem can find the entry with its own coordinates and show that entry's sn and a status icon
 * while drawing its marker. Both requests run synchronously on the main thread, so they must come
 * after the StrictMode change, the label lookups and the ClusterManager creation.
 */
package com.example.administrator.jarol;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragments extends Fragment {
    ImageButton back;
    private List<Map<String, Object>> list;

    TextView yunxingshebei;
    TextView shebeilixian;
    TextView zongshebei;

    String token;
    /**
     * Default camera center as longitude (jingdu_f) and latitude (weidu_f). updateNews overwrites
     * both with the first device's location, so these values remain only when the list request
     * fails or returns no entries.
     */
    Double  jingdu_f = 104.776256;
    Double weidu_f = 31.780293;
    /**
     * Parses to 16f. zoomUpdate is built once from it and reused by every cluster tap, so it
     * changes only the zoom and never the center.
     */
    float zoomLevel = Float.parseFloat("16");
    MapStatusUpdate zoomUpdate=MapStatusUpdateFactory.zoomTo(zoomLevel);
    MapView mMapView;
    MapStatus ms;
    BaiduMap mBaiduMap;
    /**
     * Device array from the last successful list response. MyItem.getBitmapDescriptor reads it for
     * names and status. It stays null until a request succeeds, which that lookup loop checks for.
     */
    JSONArray data;
    JSONObject json_test;
    LinearLayout zongshebeis;

    List<MyItem> items;
    private ClusterManager<MyItem> mClusterManager;
    /**
     * SDKInitializer.initialize has to run before the layout holding the MapView is inflated, so
     * it comes first here. The view is inflated without a parent.
     */
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        SDKInitializer.initialize(getActivity().getApplicationContext());
        View rootView = inflater.inflate(R.layout.homements, null);
        return rootView;
    }
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // permitAll turns off StrictMode's thread checks, including network detection, for the
        // main thread. shebei and updateNews then run their executeGet calls synchronously inside
        // this callback.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Token saved under the "token" key in the "data" preferences, or empty if none was
        // stored. updateNews sends it as the Authorization header.
        SharedPreferences editor = getActivity().getSharedPreferences("data", getActivity().MODE_PRIVATE);
        token = editor.getString("token", "");
        // Views are looked up through the activity rather than the returned root. This works
        // because the fragment's view is already in the activity hierarchy by onActivityCreated.
        yunxingshebei = (TextView)getActivity().findViewById(R.id.yunxingshebei);
        zongshebei = (TextView)getActivity().findViewById(R.id.zongshebei);
        shebeilixian=(TextView) getActivity().findViewById(R.id.shebeilixian);
        zongshebeis=(LinearLayout) getActivity().findViewById(R.id.zongshebeis);
        zongshebei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(),DTUconters.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        // Has to run after the three labels above are assigned, because it writes to them.
        shebei();
        mMapView = (MapView)getActivity() .findViewById(R.id.bmapView);
        back = (ImageButton) getActivity().findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        mBaiduMap = mMapView.getMap();
        //得到百度地图对象
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Zooms to level 9 once tiles finish loading. No target is given, so the center
                // set further down is kept.
                ms = new MapStatus.Builder().zoom(9).build();
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(ms));
            }
        });
        // Must exist before updateNews, which adds items to it, and before the map passes status
        // and marker events to it.
        mClusterManager = new ClusterManager<MyItem>(getContext(), mBaiduMap);
        //实例化一个ClusterManager对象
        updateNews("0");
        // 向ClusterManager 中添加标志物
        ms = new MapStatus.Builder()
                //地图的中心显示经纬度
                .target(new LatLng(weidu_f, jingdu_f ))
                .zoom(8).build();
        // Runs after updateNews, so the target is the first device's coordinate if the request
        // succeeded. For example, location "120.861843,30.504664" centers the map at latitude
        // 30.504664, longitude 120.861843.
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(ms));
        // Routes camera-change and marker-tap events from the map to mClusterManager.
        mBaiduMap.setOnMapStatusChangeListener(mClusterManager);
        mBaiduMap.setOnMarkerClickListener(mClusterManager);
        //点击的是聚合点，传给cluster
        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MyItem>() {
            @Override
            public boolean onClusterClick(Cluster<MyItem> cluster) {
                // Applies zoom 16 and leaves the center unchanged; the tapped cluster's position
                // is not used.
                mBaiduMap.animateMapStatus(zoomUpdate);
                return false;
            }
        });
        // 添加点的单击监听
        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MyItem>() {
            @Override
            public boolean onClusterItemClick(MyItem marker) {
                // Any single device marker opens DTUconters. The tapped item is not passed along.
                Intent i = new Intent(getActivity(),DTUconters.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                return false;
            }
        });
    }
    @Override
    public void onPause(){
        // MapView has to receive the host's lifecycle calls. Here it pauses before the fragment
        // does.
        mMapView.onPause();
        super.onPause();
    }
    @Override
    public void onResume(){
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy(){
        // Releases the map's resources before the fragment itself is destroyed.
        mMapView.onDestroy();
        super.onDestroy();
    }


    //向地图添加Marker点
    public void addMarkers(){

        // Both points are the current center coordinate, so this adds two items at the very same
        // spot.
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

    /**
     * Zooms to level 9 and keeps the current center, the same as the load callback registered in
     * onActivityCreated.
     */
    public void onMapLoaded() {
        ms = new MapStatus.Builder().zoom(9).build();
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(ms));
    }
    /**
     * Cluster item with one fixed position. Each getBitmapDescriptor call renders its marker from
     * a layout, using the enclosing fragment's data.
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
            View view = View.inflate(getActivity(), R.layout.map_scenic_maker, null);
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
            iconView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.baiduditu));
            // Scans every entry, and a later match overwrites an earlier one's name and icon. With
            // no match, the marker keeps the default icon and an empty name. The comparison is
            // exact text, so a server value "120.50" does not equal the "120.5" produced from a
            // double.
            for( int i = 0 ; data != null && i < data.length() ; i++ ){
                // An entry without sn, status or location throws, is skipped by the empty catch,
                // and the scan goes on with the next entry.
                try {
                    JSONObject news = data.getJSONObject(i);
                    String name = news.getString("sn");
                    String status = news.getString("status");
                    String jingwei_json = news.getString("location");
                    if (dizhi_pat.equals(jingwei_json)){
                        nameView.setText(name);
                        // Only the exact text "offline" selects the baidutidus drawable; any other
                        // status gets baiduditu.
                        if (status.equals("offline")){
                            iconView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.baidutidus));
                        }else{
                            iconView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.baiduditu));
                        }
                    }
                }catch (Exception e){


                }
            }
            return BitmapDescriptorFactory.fromView(view);
        }
    }
    /**
     * Fetches the device list with the token, keeps the array in data, builds one MyItem per entry
     * and hands them all to mClusterManager in one addItems call. The index argument is not read.
     * The returned list is the empty one created here.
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
            // success is compared as text. Only "true" and "false" are acted on; any other value
            // leaves data and the map unchanged.
            if ("true".equals(String.valueOf(massage))){
                data = json_test.getJSONArray("data");
                items = new ArrayList<>();
                //获取数据长度
                for( int i = 0 ; i < data.length() ; i++ ){
                    JSONObject news = data.getJSONObject(i);
                    String jingweidu;
                    if(news.has("location")){
                        jingweidu = news.getString("location");
                    }else {
                        // An entry without location falls back to this fixed coordinate, so it
                        // still produces an item.
                        jingweidu="120.861843,30.504664";
                    }
                    //第一次将第一个坐标作为开始地址
                    if (i==0){
                        // Uses the same longitude,latitude split as below. The first entry's
                        // values become the camera center that onActivityCreated animates to.
                        String weidu_string = jingweidu.substring(jingweidu.indexOf(",")+1);
                        String jingdu_string = jingweidu.substring(0,jingweidu.indexOf(","));
                        jingdu_f = Double.parseDouble(jingdu_string);
                        weidu_f = Double.parseDouble(weidu_string);
                    }
                    // Text before the comma is longitude and text after it is latitude, so
                    // "120.861843,30.504664" gives LatLng(30.504664, 120.861843). A string without
                    // a comma makes substring(0, -1) throw. That jumps to the outer catch and
                    // skips addItems for the whole list.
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
                // Shows the server's errmsg; data and the map stay as they were.
                Toast.makeText(getContext(), errmsg , Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Fills the running, offline and total labels from the statistic endpoint, with the token read
     * again from preferences. The total is summed locally: online_num 7 and offline_num 3 show 7,
     * 3 and 10. Both counts are parsed before any label is set, so a non-numeric count leaves all
     * three labels unchanged.
     */
    public void shebei() {
        SharedPreferences sharedPreferences=getActivity().getSharedPreferences("data", getActivity().MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "");
        String url = "https://203.0.113.10:3000/v1/dtu/statistic";
        APIClient api = new APIClient(url);
        api.addHeader("Authorization", token);
        try {
            Map<String, String> rep = api.executeGet();
            System.out.println(rep);
            String body = rep.get("body");
            JSONObject json_test = new JSONObject(body);
            String message = json_test.getString("success");
            if ("true".equals(String.valueOf(message))){
                JSONObject jsonObject = json_test.getJSONObject("data");
                String yunxingshebei_txt = jsonObject.getString("online_num");
                String lixian =jsonObject.getString("offline_num");
                int yunx = Integer.parseInt(yunxingshebei_txt);
                int lixians = Integer.parseInt(lixian);
                int zong=yunx+lixians;
                zongshebei.setText(String.valueOf(zong));
                yunxingshebei.setText(String.valueOf(yunx));
                shebeilixian.setText(String.valueOf(lixians));
            }else if ("false".equals(String .valueOf(message))){
                String errmsg = json_test.getString("errmsg");
                // On this exact errmsg it opens Login, and the toast below is still shown
                // afterwards.
                if (errmsg.equals("token无效")){
                    Intent n = new Intent(getActivity(),Login.class);
                    n.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(n);
                }
                Toast.makeText(getActivity(), errmsg , Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads and decodes an image from url, with a 6 s connect timeout and no read timeout set.
     * Any exception, or data that cannot be decoded, yields null.
     */
    public Bitmap getHttpBitmap(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


}
