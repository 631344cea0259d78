/*
 * Fragment that fills five TextViews with a device record fetched for the serial number saved in
 * the "data" preferences. jilu runs the request synchronously on the calling thread during
 * onActivityCreated, after relaxing StrictMode. jieguo checks the reply's success flag. On failure
 * it shows the server's errmsg and may open the login screen. Both helpers are static and take an
 * Activity, so they do not depend on this fragment's state.
 */
package com.example.administrator.jarol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class devicedata extends Fragment {
    TextView data_name, data_sn, data_type, data_status, data_location;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.devicedata, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are looked up in the whole activity rather than in the fragment's root view,
        // so the first view anywhere with each id is used.
        data_name = (TextView) getActivity().findViewById(R.id.data_name);
        data_sn = (TextView) getActivity().findViewById(R.id.data_sn);
        data_type = (TextView) getActivity().findViewById(R.id.data_type);
        data_status = (TextView) getActivity().findViewById(R.id.data_status);
        data_location = (TextView) getActivity().findViewById(R.id.data_location);
        JSONObject json = jilu(getActivity());
        // When the fetch fails, the fields keep whatever text the layout gave them.
        if (json != null) {
            // optString gives "" for a missing key.
            data_name.setText(json.optString("name"));
            data_sn.setText(json.optString("sn"));
            data_type.setText(json.optString("type"));
            data_status.setText(json.optString("status"));
            data_location.setText(json.optString("location"));
        }
    }

    // 选中设备的记录：GET /v1/dtu/list?sn=<prefs sn>，失败时为 null
    static JSONObject jilu(Activity activity) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // Permitting everything on this thread lets the blocking GET below run on the main
            // thread without a StrictMode network violation.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        SharedPreferences editor = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
        // If no serial number was saved, the query is sent with an empty sn.
        String url = "https://203.0.113.10:3000/v1/dtu/list?sn=" + editor.getString("sn", "");
        APIClient client = new APIClient(url);
        // The saved token goes in the Authorization header as it is, or empty if none was saved.
        client.addHeader("Authorization", editor.getString("token", ""));
        try {
            JSONObject json_test = jieguo(activity, client.executeGet());
            if (json_test != null) {
                // Only the first element of data is used. An empty array throws, which the catch
                // below turns into null.
                return json_test.getJSONArray("data").getJSONObject(0);
            }
        } catch (Exception e) {
            // Any failure, whether network, parsing or a missing key, ends here and gives null.
            e.printStackTrace();
        }
        return null;
    }

    // 回复成功时返回 JSON，否则提示 errmsg（token无效 → 登录）并返回 null
    static JSONObject jieguo(Activity activity, Map<String, String> response) throws JSONException {
        // The whole response map is printed to standard output.
        System.out.println(response);
        // The response map must hold the reply text under "body".
        JSONObject json_test = new JSONObject(response.get("body"));
        // A reply without success throws JSONException, which reaches the caller.
        String success = json_test.getString("success");
        if ("true".equals(String.valueOf(success))) {
            return json_test;
        }
        String errmsg = json_test.optString("errmsg");
        // Only this exact message opens the login screen; every failure still gets the toast
        // below.
        if (errmsg.equals("token无效")) {
            Intent n = new Intent(activity, Login.class);
            // With CLEAR_TOP, if a login screen is already in the task, the activities above it
            // are closed instead of a new one being stacked.
            n.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(n);
        }
        // A reply with no errmsg shows an empty toast.
        Toast.makeText(activity, errmsg, Toast.LENGTH_SHORT).show();
        return null;
    }
}
