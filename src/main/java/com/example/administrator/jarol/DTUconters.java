/*
 * Lists the user's DTU devices and opens a details screen for the tapped one. getData fetches a
 * device list of the given type with the stored token and turns each entry into a map of name, sn,
 * status and location; Frequencyconverter reuses it for transducers. A tap saves that device's sn,
 * status and location to the "data" prefs, which the detail screens read, and then starts
 * Devicedetails.
 */
package com.example.administrator.jarol;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DTUconters extends AppCompatActivity {
    ListView dtu_list;
    Button back;
    Button dtu_data;
    /**
     * Kept in a field so the item click handler can map the tapped position back to the same rows
     * the adapter shows.
     */
    private List<Map<String, Object>> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lifts the StrictMode thread checks so getData's request can run on the main thread
        // during onCreate.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        setContentView(R.layout.dtuconters);
        dtu_list = (ListView) findViewById(R.id.dtu_list);
        back = (Button) findViewById(R.id.back);
        dtu_data = (Button) findViewById(R.id.dtu_data);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dtu_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(DTUconters.this, DTU_Data.class);
                // With CLEAR_TOP, an existing DTU_Data in the task is reused, and the activities
                // above it are closed.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        list = getData(this, "DTU");
        dtu_list.setAdapter(new SimpleAdapter(this, list, R.layout.dtu_item,
                new String[]{"name", "sn", "status"},
                new int[]{R.id.item_name, R.id.item_sn, R.id.item_status}));
        dtu_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> map = list.get(position);
                SharedPreferences.Editor editor = getSharedPreferences("data", MODE_PRIVATE).edit();
                editor.putString("sn", String.valueOf(map.get("sn")));
                // The status is stored under "zhuangtai", which the location map reads to choose
                // the marker icon.
                editor.putString("zhuangtai", String.valueOf(map.get("status")));
                // Stored as "位置:" plus the location text. A device without a location gives
                // "位置:null", which the readers strip and check for.
                editor.putString("Location", "位置:" + map.get("location"));
                // commit writes synchronously, so the values are in place before the next screen
                // reads them.
                editor.commit();
                Intent i = new Intent(DTUconters.this, Devicedetails.class);
                startActivity(i);
            }
        });
    }

    // 按类型列出设备（DTU / transducer），失败时提示 errmsg
    static List<Map<String, Object>> getData(Activity activity, String type) {
        // Returns an empty list when the request throws, when devicedata.jieguo returns null, or
        // when the reply has no "data" array. A bad entry midway keeps the rows already built, and
        // errors are only logged.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        String token = activity.getSharedPreferences("data", MODE_PRIVATE).getString("token", "");
        // type goes into the url as it is, without encoding, e.g. "DTU" gives
        // .../dtu/list?type=DTU.
        APIClient client = new APIClient("https://203.0.113.10:3000/v1/dtu/list?type=" + type);
        client.addHeader("Authorization", token);
        try {
            JSONObject json_test = devicedata.jieguo(activity, client.executeGet());
            if (json_test != null) {
                JSONArray data = json_test.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject news = data.getJSONObject(i);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("name", news.optString("name"));
                    map.put("sn", news.optString("sn"));
                    map.put("status", news.optString("status"));
                    // isNull is true for a missing key and for a JSON null, and both become the
                    // text "null" that the location readers treat as having no position.
                    map.put("location", news.isNull("location") ? "null" : news.getString("location"));
                    list.add(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
