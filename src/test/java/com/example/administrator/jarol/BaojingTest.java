/*
 * Drives the alarm screen baojing through Robolectric and checks each step against both the views
 * and the stored triggers read back with call. The main test creates an alarm over two devices,
 * checks its list row and the baojingxiangqing detail screen, edits it and verifies the stored
 * condition, deletes it, then creates one with no devices chosen. The second test shows that a
 * rejected token produces a toast and then opens Login. fill is shared by the create and edit
 * dialogs, which use the same field ids.
 */
package com.example.administrator.jarol;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaojingTest extends TestSupport {

    /**
     * Fills the create or edit dialog; condition is a spinner position, so position 1 is shown as
     * >= (">=80") and position 2 is stored as < and shown as "<10" in the assertions below, while
     * the data stream name, address and notify number stay fixed.
     */
    static void fill(View form, String name, int condition, String value) {
        ((EditText) form.findViewById(R.id.mingcheng)).setText(name);
        ((EditText) form.findViewById(R.id.shujuliumingcheng)).setText("温度");
        ((EditText) form.findViewById(R.id.shujuliudizhi)).setText("1001");
        // the spinner reports its choice once the dialog is laid out
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        ((Spinner) form.findViewById(R.id.chufatiaojian)).setSelection(condition, false);
        // The second idle lets the new spinner selection reach its listener before the dialog is
        // saved.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        ((EditText) form.findViewById(R.id.yuzhi)).setText(value);
        ((EditText) form.findViewById(R.id.tongzhi)).setText("13800000000");
    }

    @Test
    public void alarmsAreCreatedShownEditedAndDeleted() throws Exception {
        String token = login();
        addDevice(token, "6001", "DTU");
        addDevice(token, "6002", "DTU");
        baojing alarms = Robolectric.setupActivity(baojing.class);
        alarms.findViewById(R.id.creat).performClick();
        View form = dialog().getWindow().getDecorView();
        fill(form, "高温", 1, "80");
        form.findViewById(R.id.linearLayout_product_type).performClick();
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView sns = (ListView) popup.getContentView();
        // Ticks the first two popup rows, which are the two devices added above; row() builds each
        // row view from the adapter, so the clicks go through the adapter's own checkbox views.
        for (int i = 0; i < 2; i++) DingshiTest.row(sns, i).findViewById(R.id.checkbox).performClick();
        popup.dismiss();
        form.findViewById(R.id.creatsuc).performClick();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        ListView list = alarms.findViewById(R.id.listView);
        View row = DingshiTest.row(list, 0);
        // The list row joins the chosen serial numbers with commas, while the detail screen below
        // joins them with newlines.
        assertEquals("6001,6002", ((TextView) row.findViewById(R.id.list2)).getText().toString());
        assertEquals(">=80", ((TextView) row.findViewById(R.id.list3)).getText().toString());

        row.findViewById(R.id.ll_content).performClick();
        // The detail activity is built from the intent the list screen started, so it receives the
        // same extras a real tap would pass.
        baojingxiangqing detail = Robolectric.buildActivity(baojingxiangqing.class,
                shadowOf(alarms).getNextStartedActivity()).setup().get();
        assertEquals(">=80", ((TextView) detail.findViewById(R.id.bj_condition)).getText().toString());
        assertEquals("6001\n6002", ((TextView) detail.findViewById(R.id.bj_scope)).getText().toString());
        assertEquals("1001", ((TextView) detail.findViewById(R.id.bj_dataaddr)).getText().toString());

        row.findViewById(R.id.btn_zd).performClick();
        View edit = dialog().getWindow().getDecorView();
        // The edit dialog opens prefilled with the stored threshold before fill overwrites it.
        assertEquals("80", ((EditText) edit.findViewById(R.id.yuzhi)).getText().toString());
        fill(edit, "低温", 2, "10");
        edit.findViewById(R.id.creatsuc).performClick();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Reads the server copy, not only the screen: spinner position 2 is stored as
        // condition_type "<" with condition_value "10".
        JSONObject stored = call("GET", "trigger", token).getJSONArray("data").getJSONObject(0);
        assertEquals("<", stored.getString("condition_type"));
        assertEquals("10", stored.getString("condition_value"));
        list = alarms.findViewById(R.id.listView);
        assertEquals("<10", ((TextView) DingshiTest.row(list, 0).findViewById(R.id.list3)).getText().toString());

        DingshiTest.row(list, 0).findViewById(R.id.btn_delete).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
        // The deletion is checked both in the adapter and on the server, so a row hidden only on
        // screen would fail.
        assertEquals(0, call("GET", "trigger", token).getJSONArray("data").length());

        // the next alarm, made without choosing devices, is stored with none
        alarms.findViewById(R.id.creat).performClick();
        form = dialog().getWindow().getDecorView();
        fill(form, "无设备", 0, "5");
        form.findViewById(R.id.creatsuc).performClick();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, call("GET", "trigger", token).getJSONArray("data").getJSONObject(0).getJSONArray("scope").length());
    }

    @Test
    public void badTokenOpensLogin() throws Exception {
        // A token the server rejects; this test never logs in.
        prefs().edit().putString("token", "bad").commit();
        baojing alarms = Robolectric.setupActivity(baojing.class);
        alarms.findViewById(R.id.creat).performClick();
        View form = dialog().getWindow().getDecorView();
        fill(form, "高温", 0, "80");
        form.findViewById(R.id.creatsuc).performClick();
        assertEquals("token无效", ShadowToast.getTextOfLatestToast());
        // After the rejection toast the screen starts Login.
        assertEquals(Login.class.getName(), shadowOf(alarms).getNextStartedActivity().getComponent().getClassName());
    }
}
