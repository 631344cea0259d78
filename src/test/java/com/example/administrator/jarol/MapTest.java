/*
 * Tests the Location map screen, the location tab of Devicedetails and the editor chain
 * Devicedetails → Editingequipment → editLocation against the API server. Positions are stored
 * through the API as "longitude,latitude" and shown as markers that cluster by zoom. editLocation
 * takes the phone's last known GPS fix, keeps it in prefs as "位置:longitude,latitude", and
 * Editingequipment sends it to the server on save. A save without a position and a bad token each
 * end in a toast.
 */
package com.example.administrator.jarol;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.design.widget.BottomNavigationView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapTest extends TestSupport {

    /**
     * Finds a marker by exact latitude with ==, so callers pass the same literal the API was
     * given; with no match it fails the test with an AssertionError.
     */
    static Marker at(BaiduMap map, double lat) {
        for (Marker m : map.getMarkers()) {
            if (m.getPosition().latitude == lat) return m;
        }
        throw new AssertionError("no marker at " + lat);
    }

    @Test
    public void devicesOnTheMapAreClusteredByZoom() throws Exception {
        String token = login();
        addDevice(token, "7001", "DTU");
        addDevice(token, "7002", "DTU");
        addDevice(token, "7003", "DTU");
        // 7001 and 7002 are 0.01 degree apart on each axis, close enough to share a cluster at the
        // start zoom, while 7003 at latitude 40.0 is far off.
        call("PUT", "dtu/7001", token, "location", "120.1,30.2");
        call("PUT", "dtu/7002", token, "location", "120.11,30.21");
        call("PUT", "dtu/7003", token, "location", "100.0,40.0");
        Location screen = Robolectric.setupActivity(Location.class);
        idle();
        BaiduMap map = ((MapView) screen.findViewById(R.id.bmapView)).getMap();
        // two close devices and the two start points at the first one make one cluster; the far one stands alone
        assertEquals(2, map.getMarkers().size());
        map.performMarkerClick(at(map, 30.2));
        // A cluster marker toasts its count of points; a single marker toasts its own latitude and
        // longitude.
        assertEquals("有2个点", ShadowToast.getTextOfLatestToast());
        map.performMarkerClick(at(map, 40.0));
        assertEquals("latitude: 40.0, longitude: 100.0", ShadowToast.getTextOfLatestToast());

        // At zoom 18 the close pair splits, so three markers remain.
        map.setMapStatus(MapStatusUpdateFactory.zoomTo(18));
        assertEquals(3, map.getMarkers().size());
        map.performMarkerClick(at(map, 30.21));
        assertEquals("latitude: 30.21, longitude: 120.11", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationIsTakenFromThePhoneAndSaved() throws Exception {
        String token = login();
        addDevice(token, "8001", "DTU");
        call("PUT", "dtu/8001", token, "location", "120.861843,30.504664", "status", "online");
        // Devicedetails and the editor work on the sn, zhuangtai and Location kept in prefs, so
        // they are set as the DTU list click sets them.
        prefs().edit().putString("sn", "8001").putString("zhuangtai", "online")
                .putString("Location", "位置:120.861843,30.504664").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.Location phone = new android.location.Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(31.2);
        phone.setLongitude(121.5);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The phone's last known GPS fix is latitude 31.2, longitude 121.5; the fine location
        // permission is granted so editLocation may read it.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, phone);

        // device details → location tab → editor → editLocation
        Devicedetails details = Robolectric.setupActivity(Devicedetails.class);
        ((BottomNavigationView) details.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_location);
        idle();
        // The location tab centres on the stored position: latitude 30.504664 from
        // "位置:120.861843,30.504664".
        assertEquals(30.504664, ((MapView) details.findViewById(R.id.device_map)).getMap().getMapStatus().target.latitude, 1e-9);
        details.findViewById(R.id.bianji).performClick();
        Editingequipment editor = Robolectric.buildActivity(Editingequipment.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        editor.findViewById(R.id.edit_dingwei).performClick();
        editLocation edit = Robolectric.buildActivity(editLocation.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();

        edit.findViewById(R.id.dingip).performClick();
        // dingip shows the fix in weidus (31.2) and jingdus (121.5), adds a marker there and
        // centres the map on it.
        assertEquals("31.2", ((TextView) dialog().findViewById(R.id.weidus)).getText().toString());
        assertEquals("121.5", ((TextView) dialog().findViewById(R.id.jingdus)).getText().toString());
        BaiduMap map = ((MapView) edit.findViewById(R.id.bmapView)).getMap();
        List<Marker> markers = map.getMarkers();
        assertEquals(31.2, markers.get(markers.size() - 1).getPosition().latitude, 1e-9);
        assertEquals(121.5, map.getMapStatus().target.longitude, 1e-9);

        dialog().findViewById(R.id.creatsuc).performClick();
        // Saving keeps longitude first, "位置:121.5,31.2", the same order as the API, then returns
        // to Editingequipment and finishes.
        assertEquals("位置:121.5,31.2", prefs().getString("Location", ""));
        Intent back = shadowOf(edit).getNextStartedActivity();
        assertEquals(Editingequipment.class.getName(), back.getComponent().getClassName());
        assertTrue(edit.isFinishing());

        editor = Robolectric.buildActivity(Editingequipment.class, back).setup().get();
        assertEquals("位置:121.5,31.2", ((TextView) editor.findViewById(R.id.edit_location)).getText().toString());
        editor.findViewById(R.id.edit_save).performClick();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The first entry of the lbs list carries the saved "121.5,31.2", so the save reached the
        // server.
        JSONObject lbs = call("GET", "lbs", token).getJSONArray("data").getJSONObject(0);
        assertEquals("121.5,31.2", lbs.getString("location"));
    }

    @Test
    public void saveWithoutPositionStoresNothingAndHomeMapKeepsTheOthers() throws Exception {
        String token = login();
        addDevice(token, "8003", "DTU");
        addDevice(token, "8004", "DTU");
        call("PUT", "dtu/8004", token, "location", "120.1,30.2");
        // "位置:null" is what the DTU list stores for a device that has no position.
        prefs().edit().putString("sn", "8003").putString("Location", "位置:null").commit();
        Editingequipment editor = Robolectric.setupActivity(Editingequipment.class);
        editor.findViewById(R.id.edit_save).performClick();
        assertEquals("暂无位置,请先定位", ShadowToast.getTextOfLatestToast());
        // The refused save leaves 8003 with no location field at all.
        assertFalse(device(token, "8003").has("location"));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        idle();
        // 8004 keeps its marker on the home map even though 8003 has no position.
        assertFalse(((MapView) main.findViewById(R.id.bmapView)).getMap().getMarkers().isEmpty());
    }

    @Test
    public void withoutStoredLocationTheMapCentresOnTheDefault() throws Exception {
        prefs().edit().putString("sn", "8002").putString("Location", "位置:null").commit();
        editLocation edit = Robolectric.setupActivity(editLocation.class);
        BaiduMap map = ((MapView) edit.findViewById(R.id.bmapView)).getMap();
        // With Location "位置:null" the map centres on latitude 30.504664, longitude 120.861843.
        assertEquals(30.504664, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(120.861843, map.getMapStatus().target.longitude, 1e-9);
        // before the phone reports a position, 定位 says there is none yet
        edit.findViewById(R.id.dingip).performClick();
        assertEquals("暂无位置,请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badTokenOnTheMapShowsTheError() throws Exception {
        prefs().edit().putString("token", "bad").commit();
        Robolectric.setupActivity(Location.class);
        idle();
        // The Location screen reports the rejected token with the same toast MainActivity shows.
        assertEquals("token无效", ShadowToast.getTextOfLatestToast());
    }
}
