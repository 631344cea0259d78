/*
 * Exercises the device screens Devicedetails, gaojimingling and DTU_Data through Robolectric,
 * checking both their views and what reached the server through server.commands and device. One
 * test builds, sends and deletes a command group; two drive the advanced command screen, one of
 * them also through a live MQTT broker started with ensureBroker; one walks the DTU data screen
 * and its create form; the last recreates screens with tabs and counts visible fragments. The sn
 * preference written before each activity starts selects which device that screen shows. The type
 * and touch helpers stand in for a user typing and dragging.
 */
package com.example.administrator.jarol;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest extends TestSupport {

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Sends one touch event at (x, y) in the view's own coordinates, with down time and event time
     * both set to now, so a down, move, up sequence reads as one quick gesture.
     */
    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void commandGroupIsAddedSentAndDeleted() throws Exception {
        String token = login();
        addDevice(token, "3001", "DTU");
        prefs().edit().putString("sn", "3001").commit();
        Devicedetails details = Robolectric.setupActivity(Devicedetails.class);
        assertEquals("3001", ((TextView) details.findViewById(R.id.data_sn)).getText().toString());
        ((BottomNavigationView) details.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_control);
        idle();
        GridView grid = details.findViewById(R.id.gview);
        // A freshly added device has no command groups, so the grid starts empty.
        assertEquals(0, grid.getAdapter().getCount());

        details.findViewById(R.id.add).performClick();
        View form = dialog().getWindow().getDecorView();
        // The name holds a double quote, which must survive storage; the delete prompt later shows
        // it unchanged.
        type(form, R.id.qidong, "灯\"1");
        type(form, R.id.tingzhi, "0010");
        // "开1" has no colon between label and value, so the save is rejected with a format error.
        type(form, R.id.fuwei, "开1");
        form.findViewById(R.id.creatsuc).performClick();
        assertEquals("格式错误", ShadowToast.getTextOfLatestToast());
        // The accepted value mixes an ASCII colon with a full-width colon and a full-width comma,
        // so both forms are parsed.
        type(form, R.id.fuwei, "开:0001，关：0000");
        form.findViewById(R.id.creatsuc).performClick();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        grid = details.findViewById(R.id.gview);
        assertEquals(1, grid.getAdapter().getCount());

        // a tap opens the picker; a drag up by one row picks 关, 完成 sends it
        shadowOf(grid).performItemClick(0);
        PickerScrollView picker = details.findViewById(R.id.pickerscrlllview1);
        assertEquals(View.VISIBLE, details.findViewById(R.id.picker_rel1).getVisibility());
        // One picker row is 40dp; multiplying by density gives pixels, so on a density of 1.5 the
        // drag moves 60 px, which steps the picker from 开 to the next entry 关.
        float row = 40 * details.getResources().getDisplayMetrics().density;
        touch(picker, MotionEvent.ACTION_DOWN, 50, 100);
        touch(picker, MotionEvent.ACTION_MOVE, 50, 100 - row);
        touch(picker, MotionEvent.ACTION_UP, 50, 100 - row);
        details.findViewById(R.id.picker_yes1).performClick();
        // The sent command ends with the address typed into tingzhi, 0010, followed by the value
        // chosen for 关, 0000, giving 010600100000.
        assertEquals("010600100000", server.commands("3001").get(0));

        details.findViewById(R.id.shanchu).performClick();
        shadowOf(grid).performItemClick(0);
        Dialog ask = dialog();
        assertEquals("是否删除：灯\"1", ((TextView) ask.findViewById(R.id.zu)).getText().toString());
        ask.findViewById(R.id.creatsuc).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Deleting the only group leaves the device's stored commands blank apart from whitespace.
        assertEquals("", device(token, "3001").getString("commands").trim());
        assertEquals(0, ((GridView) details.findViewById(R.id.gview)).getAdapter().getCount());
    }

    @Test
    public void advancedReadRecordsCommandAndShowsValueFromBroker() throws Exception {
        ensureBroker();
        String token = login();
        addDevice(token, "3002", "DTU");
        prefs().edit().putString("sn", "3002").commit();
        ActivityController<gaojimingling> controller = Robolectric.buildActivity(gaojimingling.class).setup();
        gaojimingling activity = controller.get();
        try {
            type(activity.getWindow().getDecorView(), R.id.zhanhao, "1");
            type(activity.getWindow().getDecorView(), R.id.dizhi, "0010");
            activity.findViewById(R.id.duqu).performClick();
            // Station 1 leads as 01 and the typed address 0010 is sent as 000a, decimal 10 in hex;
            // the broker message below uses the same 000a key.
            assertEquals("0103000a0001", server.commands("3002").get(0));

            // Reads the activity's private MQTT client so the test can wait on its connection.
            MqttClient client = ReflectionHelpers.getField(activity, "client");
            // Waits until the activity's client is connected, so the publish below is not lost
            // before its subscription exists.
            assertTrue(await(() -> client.isConnected()));
            idle();
            // A second client plays the device, publishing a formatted reading for serial 3002 to
            // the local broker.
            MqttClient device = new MqttClient("tcp://127.0.0.1:1883", "device3002", null);
            device.connect();
            device.publish("new/data/formatted/3002", "{\"000a\":\"123\"}".getBytes("UTF-8"), 1, false);
            device.disconnect();
            TextView yuanyou = activity.findViewById(R.id.yuanyou);
            assertTrue(await(() -> "123".equals(yuanyou.getText().toString())));
            // 发送 publishes the typed message
            assertTrue(sendReaches(activity, "screen/out"));
        } finally {
            // Runs the activity through its teardown callbacks even when an assertion fails, so
            // its client does not outlive the test.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void advancedSetAndExecuteWithEmptyFieldToasts() throws Exception {
        ensureBroker();
        String token = login();
        addDevice(token, "3003", "DTU");
        prefs().edit().putString("sn", "3003").commit();
        ActivityController<gaojimingling> controller = Robolectric.buildActivity(gaojimingling.class).setup();
        gaojimingling activity = controller.get();
        View root = activity.getWindow().getDecorView();
        try {
            // Each click reports the first missing or invalid field in order: station, address,
            // address length, value, number format, address digits; fields are filled one step at
            // a time to reach each message.
            activity.findViewById(R.id.shezhi).performClick();
            assertEquals("站号不能为空", ShadowToast.getTextOfLatestToast());
            type(root, R.id.zhanhao, "1");
            activity.findViewById(R.id.shezhi).performClick();
            assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());
            type(root, R.id.dizhi, "010");
            activity.findViewById(R.id.shezhi).performClick();
            assertEquals("地址必须四位", ShadowToast.getTextOfLatestToast());
            // "u012" passes the four-character check, so the next complaint is the empty value.
            type(root, R.id.dizhi, "u012");
            activity.findViewById(R.id.shezhi).performClick();
            assertEquals("修改值不能为空", ShadowToast.getTextOfLatestToast());
            // what is not a number sends nothing
            type(root, R.id.xiugai, "3x");
            activity.findViewById(R.id.shezhi).performClick();
            assertEquals("站号和修改值必须为数字", ShadowToast.getTextOfLatestToast());
            type(root, R.id.xiugai, "300");
            type(root, R.id.dizhi, "u0x2");
            activity.findViewById(R.id.shezhi).performClick();
            assertEquals("地址后两位必须为数字", ShadowToast.getTextOfLatestToast());
            type(root, R.id.zhanhao, "x");
            activity.findViewById(R.id.duqu).performClick();
            assertEquals("站号必须为数字", ShadowToast.getTextOfLatestToast());
            // None of the rejected clicks, including the read with a non-numeric station, sent a
            // command.
            assertTrue(server.commands("3003").isEmpty());
            type(root, R.id.zhanhao, "1");
            type(root, R.id.dizhi, "u012");
            activity.findViewById(R.id.shezhi).performClick();
            // Station 1 leads as 01, the address's numeric last two digits 12 appear as 0c, and
            // the value 300 appears as 012c, its hex form.
            assertEquals("0106700c012c", server.commands("3003").get(0));

            activity.findViewById(R.id.zhixing).performClick();
            assertEquals("命令不能为空", ShadowToast.getTextOfLatestToast());
            type(root, R.id.mingling, "010300000001");
            activity.findViewById(R.id.zhixing).performClick();
            // The typed raw command is sent exactly as entered, as the second command for this
            // device.
            assertEquals("010300000001", server.commands("3003").get(1));
        } finally {
            // Waits for the client to connect before teardown, so destroy does not meet a
            // connection still being opened.
            await(() -> ((MqttClient) ReflectionHelpers.getField(activity, "client")).isConnected());
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void dtuDataScreenShowsRecordModulesAndAddsDtu() throws Exception {
        String token = login();
        addDevice(token, "3004", "DTU");
        // Gives the device one command group and one sent command, so the data screen has a latest
        // command and one module to list.
        call("POST", "dtu/set/command/3004", token, "command", "{\"name\":\"泵\",\"addr\":0020,\"value\":\"开:1,关:0\",\"type\":\"option\"}");
        call("POST", "cmd", token, "sn", "3004", "command", "010600200001");
        prefs().edit().putString("sn", "3004").commit();
        DTU_Data screen = Robolectric.setupActivity(DTU_Data.class);
        assertEquals("3004", ((TextView) screen.findViewById(R.id.dd_sn)).getText().toString());
        assertEquals("010600200001", ((TextView) screen.findViewById(R.id.dd_command)).getText().toString());
        ((BottomNavigationView) screen.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_module);
        idle();
        ListView modules = screen.findViewById(R.id.module_list);
        assertEquals(1, modules.getAdapter().getCount());
        // The add button is not shown on the module tab.
        assertFalse(screen.findViewById(R.id.add).isShown());

        ((BottomNavigationView) screen.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_data);
        // Back on the data tab, add opens DTU_Data_Creat, built here from the intent the screen
        // started.
        screen.findViewById(R.id.add).performClick();
        DTU_Data_Creat creat = Robolectric.buildActivity(DTU_Data_Creat.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        View root = creat.getWindow().getDecorView();
        type(root, R.id.creat_name, "新DTU");
        type(root, R.id.creat_sn, "3005");
        type(root, R.id.creat_paw, "k");
        creat.findViewById(R.id.creat_ok).performClick();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // A device added from this form is stored with type DTU.
        assertEquals("DTU", device(token, "3005").getString("type"));

        screen.findViewById(R.id.back).performClick();
        // The back button starts DTUconters.
        assertEquals(DTUconters.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Counts the support fragments currently visible; a screen with one tab shown returns 1.
     */
    static int shownTabs(android.support.v7.app.AppCompatActivity screen) {
        int shown = 0;
        for (android.support.v4.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) shown++;
        }
        return shown;
    }

    @Test
    public void recreatedScreensKeepOneTabShown() throws Exception {
        String token = login();
        addDevice(token, "3006", "DTU");
        prefs().edit().putString("sn", "3006").commit();
        ActivityController<Devicedetails> details = Robolectric.buildActivity(Devicedetails.class).setup();
        ((BottomNavigationView) details.get().findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_control);
        // Recreating restores the fragments the activity held; switching tabs afterwards must
        // still leave exactly one of them visible.
        details.recreate();
        ((BottomNavigationView) details.get().findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_data);
        idle();
        assertEquals(1, shownTabs(details.get()));

        ActivityController<DTU_Data> data = Robolectric.buildActivity(DTU_Data.class).setup();
        ((BottomNavigationView) data.get().findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_module);
        data.recreate();
        ((BottomNavigationView) data.get().findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_data);
        idle();
        assertEquals(1, shownTabs(data.get()));
    }
}
