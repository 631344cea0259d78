/*
 * Registers a new DTU device from a form. On confirm it POSTs the entered serial number, name and
 * add key, with the stored token as Authorization, and closes the screen when devicedata.jieguo
 * returns a non-null result. The request runs synchronously inside the click handler, which the
 * relaxed thread policy set in onCreate permits.
 */
package com.example.administrator.jarol;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class DTU_Data_Creat extends AppCompatActivity {
    EditText creat_name, creat_sn, creat_paw;
    Button creat_ok, back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dtu_data_creat);
        // Lifts the StrictMode thread checks so the network call in the confirm handler can run on
        // the main thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        creat_name = (EditText) findViewById(R.id.creat_name);
        creat_sn = (EditText) findViewById(R.id.creat_sn);
        creat_paw = (EditText) findViewById(R.id.creat_paw);
        creat_ok = (Button) findViewById(R.id.creat_ok);
        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        creat_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the token Login saved under "token" in the "data" prefs. It is empty
                // when none is stored and is sent as it is.
                String token = getSharedPreferences("data", Context.MODE_PRIVATE).getString("token", "");
                String url = "https://203.0.113.10:3000/v1/dtu";
                APIClient client = new APIClient(url);
                client.addParam("sn", creat_sn.getText().toString());
                client.addParam("name", creat_name.getText().toString());
                // Fixed to DTU, the same value the device list query filters on with type=DTU.
                client.addParam("type", "DTU");
                client.addParam("addKey", creat_paw.getText().toString());
                client.addHeader("Authorization", token);
                try {
                    // A non-null result from devicedata.jieguo counts as success. On null the
                    // screen stays open with the input kept, and exceptions are only logged.
                    if (devicedata.jieguo(DTU_Data_Creat.this, client.executePost()) != null) {
                        Toast.makeText(DTU_Data_Creat.this, "添加成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
