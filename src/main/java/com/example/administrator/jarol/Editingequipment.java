/*
 * Edits the stored location of the selected device. It shows sn and Location from the "data"
 * prefs, sends the user to editLocation to pick a position, and on save PUTs the location to that
 * device's url with the stored token. The texts are refreshed in onResume and onNewIntent, so
 * coming back from editLocation shows the new position.
 */
package com.example.administrator.jarol;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class Editingequipment extends AppCompatActivity {
    TextView edit_sn, edit_location;
    Button edit_dingwei, edit_save, back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editingequipment);
        // Lifts the StrictMode thread checks so the PUT in the save handler can run on the main
        // thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        edit_sn = (TextView) findViewById(R.id.edit_sn);
        edit_location = (TextView) findViewById(R.id.edit_location);
        edit_dingwei = (Button) findViewById(R.id.edit_dingwei);
        edit_save = (Button) findViewById(R.id.edit_save);
        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        edit_dingwei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Editingequipment.this, editLocation.class));
            }
        });
        edit_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences editor = getSharedPreferences("data", Context.MODE_PRIVATE);
                // Strips the display prefix, leaving "lng,lat" or "null"; e.g. "位置:120.5,30.2"
                // becomes "120.5,30.2".
                String location = editor.getString("Location", "").replace("位置:", "");
                if (!location.contains(",")) {
                    // 还没有定位 ("位置:null"): 不保存
                    Toast.makeText(Editingequipment.this, "暂无位置,请先定位", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The device is addressed by the sn saved in prefs when it was chosen from a list.
                String url = "https://203.0.113.10:3000/v1/dtu/" + editor.getString("sn", "");
                APIClient client = new APIClient(url);
                // Sent as a form-encoded body, since no content-type header is added.
                client.addParam("location", location);
                client.addHeader("Authorization", editor.getString("token", ""));
                try {
                    // A non-null result from devicedata.jieguo means success. The screen stays
                    // open either way, and exceptions are only logged.
                    if (devicedata.jieguo(Editingequipment.this, client.executePuts()) != null) {
                        Toast.makeText(Editingequipment.this, "修改成功", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate and again on each return, so the texts follow prefs.
        xianshi();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Covers delivery of a CLEAR_TOP intent to this existing instance; onResume follows and
        // refreshes again.
        xianshi();
    }

    // editLocation 存入 prefs Location 后带 CLEAR_TOP 回到这里
    void xianshi() {
        SharedPreferences editor = getSharedPreferences("data", Context.MODE_PRIVATE);
        edit_sn.setText(editor.getString("sn", ""));
        edit_location.setText(editor.getString("Location", ""));
    }
}
