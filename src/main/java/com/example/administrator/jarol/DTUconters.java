package com.example.administrator.jarol;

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
import android.widget.Toast;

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
    String token;
    private List<Map<String, Object>> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        setContentView(R.layout.dtuconters);
        SharedPreferences editor = getSharedPreferences("data", MODE_PRIVATE);
        token = editor.getString("token", "");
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
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        list = getData();
        dtu_list.setAdapter(new SimpleAdapter(this, list, R.layout.dtu_item,
                new String[]{"name", "sn", "status"},
                new int[]{R.id.item_name, R.id.item_sn, R.id.item_status}));
        dtu_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Map<String, Object> map = list.get(position);
                SharedPreferences.Editor editor = getSharedPreferences("data", MODE_PRIVATE).edit();
                editor.putString("sn", String.valueOf(map.get("sn")));
                editor.putString("zhuangtai", String.valueOf(map.get("status")));
                editor.putString("Location", "位置:" + map.get("location"));
                editor.commit();
                Intent i = new Intent(DTUconters.this, Devicedetails.class);
                startActivity(i);
            }
        });
    }

    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        String url = "http://203.0.113.10:3000/v1/dtu/list?type=DTU";
        APIClient client = new APIClient(url);
        client.addHeader("Authorization", token);
        try {
            Map<String, String> response = client.executeGet();
            System.out.println(response);
            String body = response.get("body");
            JSONObject json_test = new JSONObject(body);
            String success = json_test.getString("success");
            if ("true".equals(String.valueOf(success))) {
                JSONArray data = json_test.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject news = data.getJSONObject(i);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("name", news.optString("name"));
                    map.put("sn", news.optString("sn"));
                    map.put("status", news.optString("status"));
                    map.put("location", news.isNull("location") ? "null" : news.getString("location"));
                    list.add(map);
                }
            } else if ("false".equals(String.valueOf(success))) {
                String errmsg = json_test.getString("errmsg");
                if (errmsg.equals("token无效")) {
                    Intent n = new Intent(DTUconters.this, Login.class);
                    n.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(n);
                }
                Toast.makeText(DTUconters.this, errmsg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
