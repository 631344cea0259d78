/*
 * Drives the scheduled-task screens Dingshirenwu, Dingshixiangqing and the tabbed Dingshizhuangtai
 * through Robolectric, comparing their views with the tasks stored on the server and read back
 * through call. Helpers fill the create dialog as a user would, with device popup, date and time
 * pickers, and build row views straight from list adapters. Stored times are in UTC while the
 * screens show them eight hours ahead, and at() builds tasks in that GMT+8 form relative to now,
 * so each lands on a known tab. The tests cover create, show, edit, swipe delete, sorting by time
 * into tabs, and a rejected token.
 */
package com.example.administrator.jarol;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.design.widget.BottomNavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.administrator.jarol.view.SwipeMenuLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DingshiTest extends TestSupport {

    static TextView text(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter rather than reading an on-screen child, so the
        // list never needs to be laid out.
        return list.getAdapter().getView(position, null, list);
    }

    /** Fills the create dialog as a user does: name, every device from the popup or none, command, dates from the pickers. */
    static void fillTask(View form, String name, boolean devices) {
        ((EditText) form.findViewById(R.id.mingcheng)).setText(name);
        if (devices) {
            form.findViewById(R.id.linearLayout_product_type).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ListView sns = (ListView) popup.getContentView();
            // Ticks every device row the popup lists, so the task covers all devices added by the
            // test.
            for (int i = 0; i < sns.getAdapter().getCount(); i++) {
                row(sns, i).findViewById(R.id.checkbox).performClick();
            }
            popup.dismiss();
        }
        ((EditText) form.findViewById(R.id.mingling)).setText("010620000001");
        ((EditText) form.findViewById(R.id.guize)).setText("0 30 14 * * *");
        // Months are zero-based in the picker, so 0 means January; the start becomes 2030-01-05
        // 14:30 and the end 2030-01-06 08:05.
        pickDate(form, R.id.kaishiriqi, 2030, 0, 5);
        pickTime(form, R.id.kaishishijian, 14, 30);
        pickDate(form, R.id.jieshuriqi, 2030, 0, 6);
        pickTime(form, R.id.jieshushijian, 8, 5);
    }

    static void pickDate(View form, int id, int y, int m, int d) {
        form.findViewById(id).performClick();
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(y, m, d);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the picker's set listener write the chosen value into the form before the
        // next field is picked.
        idle();
    }

    static void pickTime(View form, int id, int h, int min) {
        form.findViewById(id).performClick();
        TimePickerDialog picker = (TimePickerDialog) dialog();
        picker.updateTime(h, min);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void tasksAreCreatedShownEditedAndDeleted() throws Exception {
        String token = login();
        addDevice(token, "5001", "DTU");
        addDevice(token, "5002", "DTU");
        Dingshirenwu tasks = Robolectric.setupActivity(Dingshirenwu.class);
        for (String name : new String[]{"开泵", "关泵"}) {
            tasks.findViewById(R.id.creat).performClick();
            View form = dialog().getWindow().getDecorView();
            fillTask(form, name, true);
            // The device field shows the ticked serial numbers joined by commas.
            assertEquals("5001,5002", text(form, R.id.shebeia).getText().toString());
            form.findViewById(R.id.shijianguize).performClick();
            // Tapping the rule field starts shijianguize; the test only checks that it was started
            // and then saves with the typed rule.
            assertEquals(shijianguize.class.getName(), shadowOf(tasks).getNextStartedActivity().getComponent().getClassName());
            form.findViewById(R.id.creatsuc).performClick();
            assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        }
        JSONObject stored = call("GET", "crontab", token).getJSONArray("data").getJSONObject(0);
        // 14:30 on 2030-01-05 shown at GMT+8 is stored eight hours earlier, 06:30 UTC.
        assertEquals("2030-01-05T06:30:00.000Z", stored.getString("date_begin"));
        ListView list = tasks.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("5001,5002", text(first, R.id.list2).getText().toString());
        // Start and end are shown as date, newline, time with seconds.
        assertEquals("2030-01-05\n14:30:00", text(first, R.id.list3).getText().toString());
        assertEquals("2030-01-06\n08:05:00", text(first, R.id.list4).getText().toString());

        first.findViewById(R.id.ll_content).performClick();
        Dingshixiangqing detail = Robolectric.buildActivity(Dingshixiangqing.class,
                shadowOf(tasks).getNextStartedActivity()).setup().get();
        assertEquals("开泵", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        assertEquals("5001\n5002", ((TextView) detail.findViewById(R.id.shebei)).getText().toString());
        assertEquals("0 30 14 * * *", ((TextView) detail.findViewById(R.id.guize)).getText().toString());

        // editing keeps the times it shows
        first.findViewById(R.id.btn_zd).performClick();
        View edit = dialog().getWindow().getDecorView();
        // The edit dialog loads the shown start time, so saving without touching the pickers keeps
        // it.
        assertEquals("14:30", text(edit, R.id.kaishishijian).getText().toString());
        ((EditText) edit.findViewById(R.id.mingcheng)).setText("开泵2");
        edit.findViewById(R.id.creatsuc).performClick();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        stored = call("GET", "crontab", token).getJSONArray("data").getJSONObject(0);
        assertEquals("开泵2", stored.getString("name"));
        assertEquals("2030-01-05T06:30:00.000Z", stored.getString("date_begin"));
        // The end, 08:05 on 2030-01-06 at GMT+8, is stored as 00:05 UTC the same day, showing that
        // both times survive the edit.
        assertEquals("2030-01-06T00:05:00.000Z", stored.getString("date_end"));

        // a left swipe shows the row's buttons; delete closes it and removes the task
        list = tasks.findViewById(R.id.listView);
        SwipeMenuLayout swipe = (SwipeMenuLayout) row(list, 1);
        // A row built by getView has no size, so it is measured at 480 px wide and laid out before
        // the swipe, which needs a width to scroll against.
        swipe.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        swipe.layout(0, 0, 480, swipe.getMeasuredHeight());
        // A mostly horizontal drag from x 400 to 100 with y moving only 2 px reads as a left swipe
        // rather than a list scroll.
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 12, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 12, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 12, 0));
        // Half a second lets the row finish settling open before its offset is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertTrue(swipe.getScrollX() > 0);
        swipe.findViewById(R.id.btn_delete).performClick();
        // Pressing delete also scrolls the row back closed, to offset 0.
        assertEquals(0, swipe.getScrollX());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        JSONArray left = call("GET", "crontab", token).getJSONArray("data");
        assertEquals(1, left.length());
        assertEquals("开泵2", left.getJSONObject(0).getString("name"));

        // a task made without choosing devices is stored with none
        tasks.findViewById(R.id.creat).performClick();
        View bare = dialog().getWindow().getDecorView();
        fillTask(bare, "无设备", false);
        bare.findViewById(R.id.creatsuc).performClick();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // After the deletion only 开泵2 remains, so the new task sits at index 1.
        assertEquals(0, call("GET", "crontab", token).getJSONArray("data").getJSONObject(1).getJSONArray("scope").length());
    }

    static String at(long offsetMillis) {
        // Formats without leading zeros and with seconds forced to 00, in GMT+8; at(-hour) gives
        // the time one hour ago on the minute.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d H:m:00");
        f.setTimeZone(java.util.TimeZone.getTimeZone("GMT+8"));
        return f.format(new Date(System.currentTimeMillis() + offsetMillis));
    }

    /** Opens the row's edit dialog and saves it as shown; the stored start stays the same. */
    static void editKeepsTime(String token, ListView list, int index) throws Exception {
        // index is the task's position on the server, while the row clicked is always row 0 of the
        // given list, which holds a single task in each tab here.
        String begin = call("GET", "crontab", token).getJSONArray("data").getJSONObject(index).getString("date_begin");
        row(list, 0).findViewById(R.id.btn_zd).performClick();
        dialog().getWindow().getDecorView().findViewById(R.id.creatsuc).performClick();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(begin, call("GET", "crontab", token).getJSONArray("data").getJSONObject(index).getString("date_begin"));
    }

    static int count(Dingshizhuangtai host, int listId) {
        return ((ListView) host.findViewById(listId)).getAdapter().getCount();
    }

    @Test
    public void stateTabsSortTasksByTime() throws Exception {
        String token = login();
        addDevice(token, "5003", "DTU");
        // Three tasks are stored in this order: one starting tomorrow (waiting), one that started
        // an hour ago and ends tomorrow (running), and one that ended yesterday (done).
        long day = 24 * 3600 * 1000L, hour = 3600 * 1000L;
        call("POST", "crontab", token, "name", "明天", "scope", "5003", "command", "01", "date_begin", at(day), "date_end", at(2 * day), "rule", "r");
        call("POST", "crontab", token, "name", "进行", "scope", "5003", "command", "01", "date_begin", at(-hour), "date_end", at(day), "rule", "r");
        call("POST", "crontab", token, "name", "昨天", "scope", "5003", "command", "01", "date_begin", at(-2 * day), "date_end", at(-day), "rule", "r");
        Dingshizhuangtai host = Robolectric.setupActivity(Dingshizhuangtai.class);
        BottomNavigationView tabs = host.findViewById(R.id.navigation);
        ListView waiting = host.findViewById(R.id.listViews);
        assertEquals(1, waiting.getAdapter().getCount());
        assertEquals("明天", text(row(waiting, 0), R.id.list1).getText().toString());
        // Each tab shows exactly its one task, and saving from that tab must keep the stored start
        // time.
        editKeepsTime(token, waiting, 0);
        tabs.setSelectedItemId(R.id.navigation_jinxing);
        idle();
        ListView running = host.findViewById(R.id.listView);
        assertEquals(1, running.getAdapter().getCount());
        assertEquals("进行", text(row(running, 0), R.id.list1).getText().toString());
        editKeepsTime(token, running, 1);
        tabs.setSelectedItemId(R.id.navigation_yiwancheng);
        idle();
        ListView done = host.findViewById(R.id.listViewss);
        assertEquals(1, done.getAdapter().getCount());
        assertEquals("昨天", text(row(done, 0), R.id.list1).getText().toString());
        editKeepsTime(token, done, 2);
        done = host.findViewById(R.id.listViewss);
        row(done, 0).findViewById(R.id.btn_delete).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Deleting the done task leaves the other two on the server.
        assertEquals(2, call("GET", "crontab", token).getJSONArray("data").length());

        // back on 未开始 after every tab, 新建 creates through it and its list shows the new task
        tabs.setSelectedItemId(R.id.navigation_weikaishi);
        idle();
        host.findViewById(R.id.creat).performClick();
        View form = dialog().getWindow().getDecorView();
        fillTask(form, "新任务", true);
        form.findViewById(R.id.creatsuc).performClick();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The new task starts in 2030, so it joins 明天 on the waiting list, giving 2.
        assertEquals(2, count(host, R.id.listViews));

        // the next one, made without choosing devices, is stored with none
        host.findViewById(R.id.creat).performClick();
        form = dialog().getWindow().getDecorView();
        fillTask(form, "无设备", false);
        form.findViewById(R.id.creatsuc).performClick();
        JSONArray all = call("GET", "crontab", token).getJSONArray("data");
        // The task made with devices covers only 5003, the one device added in this test.
        assertEquals("5003", all.getJSONObject(2).getJSONArray("scope").getString(0));
        assertEquals(0, all.getJSONObject(3).getJSONArray("scope").length());
    }

    @Test
    public void badTokenShowsTheErrorOnEveryTab() throws Exception {
        prefs().edit().putString("token", "bad").commit();
        Dingshizhuangtai host = Robolectric.setupActivity(Dingshizhuangtai.class);
        BottomNavigationView tabs = host.findViewById(R.id.navigation);
        for (int tab : new int[]{R.id.navigation_jinxing, R.id.navigation_yiwancheng}) {
            assertEquals("token无效", ShadowToast.getTextOfLatestToast());
            // Clearing the toast record makes each tab prove its own error toast instead of
            // passing on an earlier one.
            ShadowToast.reset();
            tabs.setSelectedItemId(tab);
            idle();
        }
        // The last tab, selected in the final loop pass, also shows the error.
        assertEquals("token无效", ShadowToast.getTextOfLatestToast());
    }
}
