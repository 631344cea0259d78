/*
 * Creates two DTUs through the API, one online and one offline, opens MainActivity's home tab and
 * checks its counters, its map markers and the entries that start other screens. A second test
 * shows that a token the server rejects sends the user to Login with an error toast.
 */
package com.example.administrator.jarol;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends TestSupport {

    @Test
    public void homeTabShowsCountsAndMapAndOpensDtuList() throws Exception {
        String token = login();
        addDevice(token, "1001", "DTU");
        addDevice(token, "1002", "DTU");
        // Locations are "longitude,latitude": "100.0,40.0" puts 1002 at latitude 40.0, where
        // MapTest.at finds its marker below.
        call("PUT", "dtu/1001", token, "status", "online", "location", "120.1,30.2");
        call("PUT", "dtu/1002", token, "status", "offline", "location", "100.0,40.0");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        // Two devices in total, one running (1001, online) and one offline (1002).
        assertEquals("2", ((TextView) activity.findViewById(R.id.zongshebei)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.yunxingshebei)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.shebeilixian)).getText().toString());
        BaiduMap map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
        assertFalse(map.getMarkers().isEmpty());
        // the offline device's marker shows the offline icon
        int offline = BitmapFactory.decodeResource(activity.getResources(), R.drawable.baidutidus).getPixel(24, 24);
        assertEquals(offline, MapTest.at(map, 40.0).getIcon().getBitmap().getPixel(24, 24));

        activity.findViewById(R.id.zongshebei).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DTUconters.class.getName(), next.getComponent().getClassName());

        // entries and screens are paired by index; each click must start the screen at the same
        // position.
        int[] entries = {R.id.dingshi_entry, R.id.zhuangtai_entry, R.id.baojing_entry, R.id.location_entry};
        Class<?>[] screens = {Dingshirenwu.class, Dingshizhuangtai.class, baojing.class, Location.class};
        for (int i = 0; i < entries.length; i++) {
            activity.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void badTokenOpensLogin() throws Exception {
        // "bad" is not a token the server issued, so MainActivity's first request is rejected.
        prefs().edit().putString("token", "bad").commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertEquals("token无效", ShadowToast.getTextOfLatestToast());
    }
}
