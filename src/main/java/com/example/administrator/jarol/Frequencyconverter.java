/*
 * Lists transducer devices through DTUconters.getData and opens FrequencyControl for the tapped
 * one. The tap first saves that device's sn and status to the "data" prefs. Unlike the DTU list it
 * stores no location, so a Location saved earlier for another device stays in prefs.
 */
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

import java.util.List;
import java.util.Map;

public class Frequencyconverter extends AppCompatActivity {
    ListView bianpin_list;
    Button back;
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
        setContentView(R.layout.frequencyconverter);
        bianpin_list = (ListView) findViewById(R.id.bianpin_list);
        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Same request and row maps as the DTU list, filtered by type=transducer. The list is
        // empty when the request fails.
        list = DTUconters.getData(this, "transducer");
        // Reuses the DTU row layout with the same three keys.
        bianpin_list.setAdapter(new SimpleAdapter(this, list, R.layout.dtu_item,
                new String[]{"name", "sn", "status"},
                new int[]{R.id.item_name, R.id.item_sn, R.id.item_status}));
        bianpin_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> map = list.get(position);
                SharedPreferences.Editor editor = getSharedPreferences("data", MODE_PRIVATE).edit();
                editor.putString("sn", String.valueOf(map.get("sn")));
                editor.putString("zhuangtai", String.valueOf(map.get("status")));
                // commit finishes before FrequencyControl starts, so that screen sees the new
                // values.
                editor.commit();
                Intent i = new Intent(Frequencyconverter.this, FrequencyControl.class);
                startActivity(i);
            }
        });
    }
}
