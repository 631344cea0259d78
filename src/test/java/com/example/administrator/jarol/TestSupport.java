/*
 * Shared set-up for the Robolectric tests: an ApiServer on port 3000 is started before and stopped
 * after each test. An MQTT broker on 1883 is started only when nothing listens there yet. Static
 * helpers log in, call the API with name/value params, read the "data" prefs and step the main
 * looper. server is static so the helpers and the tests reach the same instance.
 */
package com.example.administrator.jarol;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import org.eclipse.paho.client.mqttv3.MqttClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.Socket;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import stubserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the API server stand-in for each test and the MQTT broker once; calls the API for set-up. */
public abstract class TestSupport {
    /**
     * BASE names port 3000, the port startServer opens.
     */
    static final String BASE = "https://203.0.113.10:3000/v1/";
    static ApiServer server;
    static Process broker;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(3000);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void ensureBroker() throws Exception {
        // A broker already listening on 1883 is reused.
        if (portOpen(1883)) return;
        broker = new ProcessBuilder("mosquitto", "-p", "1883").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // The shutdown hook stops the broker process when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> broker.destroy()));
        // Polls up to 50 times at 100 ms, about 5 s, and returns either way; a broker that never
        // came up shows only when a client connects.
        for (int i = 0; i < 50 && !portOpen(1883); i++) Thread.sleep(100);
    }

    static boolean portOpen(int port) {
        // A connection that opens means something listens on the port; any failure counts as
        // closed.
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Logs in through the API and keeps the token in prefs as Login does. */
    static String login() throws Exception {
        // The token is kept in the "data" prefs, so screens started afterwards send it.
        String token = call("POST", "login", null, "user", "admin", "password", "admin123")
                .getJSONObject("data").getString("token");
        prefs().edit().putString("token", token).commit();
        return token;
    }

    static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    static JSONObject call(String method, String path, String token, String... params) throws Exception {
        APIClient client = new APIClient(BASE + path);
        if (token != null) client.addHeader("Authorization", token);
        // params are name,value pairs; an odd count throws ArrayIndexOutOfBoundsException on the
        // last name.
        for (int i = 0; i < params.length; i += 2) client.addParam(params[i], params[i + 1]);
        // Any method other than GET, POST or PUT is sent as a delete.
        Map<String, String> rep = method.equals("GET") ? client.executeGet()
                : method.equals("POST") ? client.executePost()
                : method.equals("PUT") ? client.executePuts() : client.executeDelete();
        // The body must be JSON, or JSONException is thrown.
        return new JSONObject(rep.get("body"));
    }

    static void addDevice(String token, String sn, String type) throws Exception {
        // Each device gets the name "设备" plus its sn and the add key "k".
        call("POST", "dtu", token, "sn", sn, "name", "设备" + sn, "type", type, "addKey", "k");
    }

    static JSONObject device(String token, String sn) throws Exception {
        JSONArray data = call("GET", "dtu/list?sn=" + sn, token).getJSONArray("data");
        // Returns the first match; an empty list throws JSONException.
        return data.getJSONObject(0);
    }

    static void idle() {
        // Runs the tasks queued on the main looper; it does not wait for background threads, which
        // is why await repeats it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    static boolean await(Callable<Boolean> condition) throws Exception {
        // 150 rounds of 100 ms give the 15 s; idling each round lets callbacks posted from
        // background threads run before the check.
        for (int i = 0; i < 150; i++) {
            idle();
            if (condition.call()) return true;
            Thread.sleep(100);
        }
        return false;
    }

    /** Types a topic and a message on the screen, presses 发送 and waits until a subscriber of that topic has it. */
    static boolean sendReaches(Activity screen, String topic) throws Exception {
        BlockingQueue<String> got = new LinkedBlockingQueue<String>();
        MqttClient subscriber = new MqttClient("tcp://127.0.0.1:1883", "subscriber", null);
        subscriber.connect();
        // The subscription is made before the click so the message cannot be missed; peek looks
        // only at the first message received.
        subscriber.subscribe(topic, 1, (t, m) -> got.add(new String(m.getPayload(), "UTF-8")));
        ((EditText) screen.findViewById(R.id.send_topic)).setText(topic);
        ((EditText) screen.findViewById(R.id.et_message)).setText("hello " + topic);
        screen.findViewById(R.id.btn_send_message).performClick();
        boolean reached = await(() -> ("hello " + topic).equals(got.peek()));
        // The subscriber disconnects whether or not the message arrived.
        subscriber.disconnect();
        return reached;
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}
