/*
 * Fixed screen that shows the shijianguize layout and finishes when its back button is pressed,
 * returning to the screen that started it.
 */
package com.example.administrator.jarol;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class shijianguize extends Activity {
    Button back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shijianguize);
        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
