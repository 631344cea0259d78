/*
 * Tests the FrequencyControl panel for device 4001 against the API server and a local MQTT broker
 * on port 1883. open() makes sure the broker runs, logs in, creates 4001 as a transducer and
 * stores it as the current sn in prefs before building the panel. Commands from the panel are read
 * back from the server with last(), while status reaches the panel by publishing as the device on
 * its topic. close() waits until the panel's MQTT client reports connected before destroying the
 * activity.
 */
package com.example.administrator.jarol;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FrequencyTest extends TestSupport {
    ActivityController<FrequencyControl> controller;
    FrequencyControl panel;

    @Before
    public void open() throws Exception {
        ensureBroker();
        String token = login();
        addDevice(token, "4001", "transducer");
        prefs().edit().putString("sn", "4001").commit();
        controller = Robolectric.buildActivity(FrequencyControl.class).setup();
        panel = controller.get();
    }

    @After
    public void close() throws Exception {
        // let the panel's MQTT connection settle, so that closing it ends it
        await(this::connected);
        controller.pause().stop().destroy();
    }

    boolean connected() {
        // mclient is read by reflection; await polls this on every round, so it only asks the
        // client for its state.
        return ((MqttClient) org.robolectric.util.ReflectionHelpers.getField(panel, "mclient")).isConnected();
    }

    String last() {
        // The server records the commands sent for sn 4001 in order; last() throws
        // IndexOutOfBoundsException when none has arrived yet.
        List<String> sent = server.commands("4001");
        return sent.get(sent.size() - 1);
    }

    void publish(String json) throws Exception {
        // A separate client with id device4001 connects, publishes once at QoS 1 without retain,
        // then disconnects.
        MqttClient device = new MqttClient("tcp://127.0.0.1:1883", "device4001", null);
        device.connect();
        device.publish("new/data/formatted/4001", json.getBytes("UTF-8"), 1, false);
        device.disconnect();
    }

    @Test
    public void liveStatusFromBrokerFillsPanel() throws Exception {
        assertTrue(await(this::connected));
        idle();
        TextView hz = panel.findViewById(R.id.text_hz);
        // Key 1001 carries 2500, which the panel shows as 25.0; key 3000 set to 1 gives the run
        // background btnDrawable.
        publish("{\"1001\":\"2500\",\"3000\":\"1\"}");
        assertTrue(await(() -> "25.0".equals(hz.getText().toString())));
        assertSame(panel.btnDrawable, panel.findViewById(R.id.run_bg).getBackground());

        publish("{\"8000\":\"3\"}");
        // Key 8000 with value 3 turns the display into Err3 in red, and the run background goes
        // back to nobtnDrawable.
        assertTrue(await(() -> "Err3".equals(hz.getText().toString())));
        assertEquals(Color.RED, hz.getCurrentTextColor());
        assertSame(panel.nobtnDrawable, panel.findViewById(R.id.run_bg).getBackground());
        // after a fault STOP resets it
        panel.findViewById(R.id.stop).performClick();
        // STOP after a fault sends 010620000007, where a STOP without a fault, in the next test,
        // sends 010620000005.
        assertEquals("010620000007", last());
    }

    @Test
    public void sendPublishesTheTypedMessage() throws Exception {
        assertTrue(await(this::connected));
        assertTrue(sendReaches(panel, "panel/out"));
    }

    @Test
    public void runStopAndDialSendCommands() throws Exception {
        panel.findViewById(R.id.run).performClick();
        assertEquals("010620000001", last());
        panel.findViewById(R.id.stop).performClick();
        assertEquals("010620000005", last());

        // the dial's top centre is half of its range (0..50)
        View dial = panel.findViewById(R.id.temp_control);
        // Half the width and a quarter of the height is a point in the upper middle of the dial;
        // one down and up there set 25.00 and send 010610001388.
        float x = dial.getWidth() / 2f, y = dial.getHeight() / 4f;
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("25.00", ((TextView) panel.findViewById(R.id.temp)).getText().toString());
        assertEquals("010610001388", last());
        assertEquals("已发送", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void prgMenuReadsAndWritesParameters() throws Exception {
        panel.findViewById(R.id.prg).performClick();
        TextView group = panel.findViewById(R.id.prg_txt1);
        // The PRG menu opens on group F3, and up steps back to F2.
        assertEquals("F3", group.getText().toString().trim());
        panel.findViewById(R.id.up).performClick();
        assertEquals("F2", group.getText().toString().trim());
        panel.findViewById(R.id.ENTER).performClick();
        // After ENTER selects the group, up sets the parameter number in prg_txt4 to 01, which
        // guizetxt names 减速时间1.
        panel.findViewById(R.id.up).performClick();
        assertEquals("01", ((TextView) panel.findViewById(R.id.prg_txt4)).getText().toString());
        assertEquals("减速时间1", ((TextView) panel.findViewById(R.id.guizetxt)).getText().toString());
        panel.findViewById(R.id.ENTER).performClick();
        // ENTER with no value typed reads the parameter; 0103f2010001 carries 03 where the writes
        // below carry 06.
        assertEquals("0103f2010001", last());

        panel.findViewById(R.id.ENTER).performClick();
        assertEquals("参数不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) panel.findViewById(R.id.prg_txt3)).setText("100");
        panel.findViewById(R.id.ENTER).performClick();
        // A typed value is written with 06 in place of 03 and the value in the last four hex
        // digits: 100 becomes 0064.
        assertEquals("0106f2010064", last());

        // a U group's write goes to the same 7x address as its read
        panel.findViewById(R.id.prg).performClick();
        panel.findViewById(R.id.prg).performClick();
        panel.findViewById(R.id.down).performClick();
        panel.findViewById(R.id.down).performClick();
        // Two PRG clicks and two down steps from there land on group U0.
        assertEquals("U0", group.getText().toString().trim());
        panel.findViewById(R.id.ENTER).performClick();
        panel.findViewById(R.id.ENTER).performClick();
        // The U0 read goes to 7000; the write of 5 below goes to the same 7000 and ends in 0005.
        assertEquals("010370000001", last());
        ((EditText) panel.findViewById(R.id.prg_txt3)).setText("5");
        panel.findViewById(R.id.ENTER).performClick();
        assertEquals("010670000005", last());
    }
}
