/*
 * Signs the user in. It POSTs user and password as a form body and parses the JSON reply. On
 * success it stores data.token under "token" in the "data" prefs, where the other screens read it
 * for Authorization, then opens MainActivity and closes itself; on a reported failure it shows
 * errmsg.
 */
package com.example.administrator.jarol;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Map;

import org.json.JSONObject;

public class Login extends AppCompatActivity {
    EditText user;
    EditText password;
    Button login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lifts the StrictMode thread checks so the login request can run on the main thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        setContentView(R.layout.login);
        user = (EditText) findViewById(R.id.user);
        password = (EditText) findViewById(R.id.password);
        login = (Button) findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://203.0.113.10:3000/v1/login";
                APIClient client = new APIClient(url);
                client.addParam("user", user.getText().toString());
                client.addParam("password", password.getText().toString());
                try {
                    Map<String, String> response = client.executePost();
                    // Prints the status code and raw body to standard output.
                    System.out.println(response);
                    String body = response.get("body");
                    // A body that is not JSON, such as an empty error body, throws here and is
                    // only logged.
                    JSONObject json_test = new JSONObject(body);
                    String success = json_test.getString("success");
                    // success is read as text, so a JSON true and the string "true" both match;
                    // any value other than true or false does nothing.
                    if ("true".equals(String.valueOf(success))) {
                        String token = json_test.getJSONObject("data").getString("token");
                        SharedPreferences.Editor editor = getSharedPreferences("data", MODE_PRIVATE).edit();
                        editor.putString("token", token);
                        // commit completes before MainActivity starts.
                        editor.commit();
                        Intent i = new Intent(Login.this, MainActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        // Finishing removes the login screen, so Back from the main screen does
                        // not return to it.
                        Login.this.finish();
                    } else if ("false".equals(String.valueOf(success))) {
                        String errmsg = json_test.getString("errmsg");
                        Toast.makeText(Login.this, errmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
