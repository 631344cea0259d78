/*
 * Shows a device's saved position on a Baidu map and lets the user replace it with the phone's
 * current position. onCreate reads the status, the "Location" text and the "sn" from the "data"
 * preferences, marks the saved point (or a fixed default point) and starts a LocationClient whose
 * callback keeps a text description of the latest fix in locationInfo. The locate button cuts
 * latitude and longitude out of that text, marks that point and opens the dialog from biaoshi().
 * Confirming the dialog writes the point back under "Location" and returns to Editingequipment, so
 * the saved text and the callback text each follow a fixed format that the parsing relies on.
 */
package com.example.administrator.jarol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.example.administrator.jarol.clusterutil.clustering.ClusterItem;
import com.example.administrator.jarol.clusterutil.clustering.ClusterManager;

public class editLocation extends Activity {

    MapView mMapView;    	// 当前地图显示控件
    BaiduMap mBaiduMap;		// 地图控制器对象

    LinearLayout layoutTop;	// 顶部的面板

    MapStatus mapStatus;	// 当前地图状态
    MapStatusUpdate zoomUpdate;	// 改变地图级别的对象
    float zoomLevel = Float.parseFloat("13");		// 缩放级别
    /* 经纬度值  */
    String latitude ;
    private final String TAG="MainActivity";
    private LocationClient mLocationClient ;
    private BDLocationListener mBDLocationListener;
    /* 位置信息描述 */
    String locationInfo = "null";
    private ClusterManager<DeviceLocationFragment.MyItem> mClusterManager;
    Button dingip;
    String weidu;
    /**
     * longitude and latitude hold the text cut from locationInfo on the last button press; biaoshi
     * shows and saves these strings as they are, without parsing them.
     */
    String longitude , jingdu,jingweidu;
    String value;
    /**
     * Longitude and latitude of the first marker; onCreate always sets both from the saved text or
     * the default before they are used.
     */
    double jingdu_dou=0;
    double weidu_dou=0;
    AlertDialog myDialog;
    TextView locations;
    TextView ipLabel;
    public editLocation() {
        zoomLevel = Float.parseFloat("13");
        zoomUpdate = MapStatusUpdateFactory.zoomTo(zoomLevel);// 获取地图级别改变的对象
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized before setContentView because the layout contains the MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.editlocation);
        dingip=(Button) findViewById(R.id.dingip);


        SharedPreferences editor = getSharedPreferences("data", Context.MODE_PRIVATE);
        final String zhuangtai=editor.getString("zhuangtai","");
        final String jingweidu1=editor.getString("Location","");
        final String value1=editor.getString("sn","");

        value=value1;
        // Removes the "位置:" prefix that the confirm button writes, leaving "longitude,latitude",
        // or an empty string when the key is missing.
        jingweidu=jingweidu1.replace("位置:","");

        // Starts listening at once so a fix may already be in locationInfo when the button is
        // first pressed.
        initLocation();
        mMapView = (MapView)findViewById(R.id.bmapView);
        /* 获取当前经纬度 */
        dingip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The restart does not wait for a fix, so the check and parsing below use text
                // from a callback that arrived earlier.
                initLocation();
                // no position has been reported yet
                if (locationInfo.indexOf("维") < 0) {
                    Toast.makeText(editLocation.this, "暂无位置,请稍后再试", Toast.LENGTH_SHORT).show();
                    return;
                }
                /* 获取位置信息 */
                latitude = locationInfo.substring(locationInfo.indexOf("维")+3 , locationInfo.lastIndexOf("经") - 1);
                longitude = locationInfo.substring(locationInfo.indexOf("经")+3 , locationInfo.lastIndexOf(","));


                View view1 = View.inflate(editLocation.this, R.layout.map_scenic_maker, null);
                ImageView ivPic = (ImageView) view1.findViewById(R.id.maker_icon);
                TextView ivText = (TextView) view1.findViewById(R.id.maker_name);

                // The marker icon depends only on whether the stored status is "online" or "在线";
                // any other value, including empty, gets the second icon.
                if(zhuangtai.equals("online")||zhuangtai.equals("在线")){
                    ivPic.setImageDrawable(getResources().getDrawable(R.drawable.baiduditu));
                }else {
                    ivPic.setImageDrawable(getResources().getDrawable(R.drawable.baidutidus));
                }
                ivText.setText("定位后" + value);
                BaiduMap mBaidumap = mMapView.getMap();
                // The marker and camera go to the position just taken.
                LatLng cenpt = new LatLng(Double.parseDouble(latitude),Double.parseDouble(longitude));
                //准备要添加的覆盖物
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view1);
                OverlayOptions option = new MarkerOptions().position(cenpt).icon(bitmap);

                //在地图上添加该图层
                mBaidumap.addOverlay(option);
                MapStatus mMapStatus = new MapStatus.Builder()
                        .target(cenpt)
                        .zoom(18.0f)
                        .build();
                //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                mBaidumap.setMapStatus(mMapStatusUpdate);
                biaoshi();
            }
        });
        // A missing key (empty text) and the literal "null" both fall back to the same fixed
        // default point.
        if(jingweidu.isEmpty()){
            jingdu_dou=120.861843;
            weidu_dou=30.504664;
        }else if(jingweidu.equals("null")){
            jingdu_dou=120.861843;
            weidu_dou=30.504664;
        }else {
            /* 获取位置信息 */
            weidu = jingweidu.substring(jingweidu.indexOf(",")+1);
            jingdu = jingweidu.substring(0 , jingweidu.indexOf(","));

            /* 获取经纬度值 */

            jingdu_dou  = Double.parseDouble( jingdu );
            weidu_dou  = Double.parseDouble( weidu );
        }


        View view1 = View.inflate(editLocation.this, R.layout.map_scenic_maker, null);
        ImageView ivPic = (ImageView) view1.findViewById(R.id.maker_icon);
        TextView ivText = (TextView) view1.findViewById(R.id.maker_name);
        ivText.setText(value1);
        if(zhuangtai.equals("online")||zhuangtai.equals("在线")){
            ivPic.setImageDrawable(getResources().getDrawable(R.drawable.baiduditu));
        }else {
            ivPic.setImageDrawable(getResources().getDrawable(R.drawable.baidutidus));
        }

        BaiduMap mBaidumap = mMapView.getMap();
        // LatLng takes latitude first, the reverse of the order in the saved text.
        LatLng cenpt = new LatLng(weidu_dou,jingdu_dou);
        //准备要添加的覆盖物
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view1);
        OverlayOptions option = new MarkerOptions().position(cenpt).icon(bitmap);

        //在地图上添加该图层
        mBaidumap.addOverlay(option);
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(cenpt)
                .zoom(18.0f)
                .build();
        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaidumap.setMapStatus(mMapStatusUpdate);

    }

    /* 位置请求服务 */
    private void initLocation(){
        // Each call stops the previous client and builds a new client and listener. locationInfo changes
        // only when a callback arrives, so until then it keeps its previous text, which starts as "null".
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        mLocationClient = new LocationClient(this);

        // 注册定位结果监听
        mLocationClient.registerLocationListener(new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Builds "维度：<lat>,经度：<lng>,定位方式：<method>", the exact layout the button handler
                // cuts apart by the characters 维, 经 and the last comma.
                StringBuilder currentPosition = new StringBuilder();
                currentPosition.append("维度：").append(bdLocation.getLatitude()).append(",");
                currentPosition.append("经度：").append(bdLocation.getLongitude()).append(",");
                currentPosition.append("定位方式：");
                Log.e("tag","当前的定位方式="+bdLocation.getLocType());
                // Only GPS and network fixes get a method name; any other type leaves the label
                // empty, but the coordinates are still written.
                if (bdLocation.getLocType() == BDLocation.TypeGpsLocation){//GPS定位结果
                    currentPosition.append("GPS");
                }else if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation){//网络定位结果
                    currentPosition.append("网络");
                }
                locationInfo = currentPosition.toString();
            }

            @Override
            public void onConnectHotSpotMessage(String s, int i) {

            }

        });
        mLocationClient.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // Stops the client created by the most recent initLocation call.
        mLocationClient.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * Cluster item with a fixed position; each getBitmapDescriptor call builds a new descriptor
     * from the icon_gcoding drawable.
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
            return BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
        }
    }
    public void biaoshi(){
        myDialog = new AlertDialog.Builder(this).create();
        myDialog.show();
        // The custom layout is set after show() so the AlertDialog's own layout, installed when it
        // is shown, does not replace it; clearing FLAG_ALT_FOCUSABLE_IM lets views in that layout
        // open the soft keyboard.
        myDialog.getWindow().setContentView(R.layout.equiplocation);
        myDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        TextView weidus=(TextView)myDialog.getWindow().findViewById(R.id.weidus);
        TextView jingdus=(TextView)myDialog.getWindow().findViewById(R.id.jingdus);
        weidus.setText(latitude);
        jingdus.setText(longitude);
        myDialog.getWindow().findViewById(R.id.creatclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
            }
        });
        myDialog.getWindow().findViewById(R.id.creatsuc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences editor = getSharedPreferences("data", Context.MODE_PRIVATE);
                // Writes "位置:longitude,latitude", the same prefix and order onCreate strips and
                // parses, so the next visit starts at this point; commit writes synchronously
                // before the next screen opens.
                editor.edit().putString("Location","位置:"+longitude+","+latitude).commit();
                Intent ii = new Intent(editLocation.this, Editingequipment.class);
                // CLEAR_TOP brings an Editingequipment already in the task forward and removes
                // activities above it, and finish() closes this screen too.
                ii.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(ii);
                finish();
            }
        });
    }
}
