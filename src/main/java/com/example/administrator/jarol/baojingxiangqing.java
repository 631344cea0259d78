/*
 * Detail screen that reads six string extras from the Intent that started it, shows each in its
 * own TextView, and closes when the back button is pressed. The scope is shown one entry per line.
 */
package com.example.administrator.jarol;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class baojingxiangqing extends AppCompatActivity {
    Button back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baojingxiangqing);
        Intent intent = getIntent();
        // getExtras returns null when the Intent carries no extras, so the screen that starts this
        // one must supply them. Scope in particular must be present, because replace is called on
        // it.
        Bundle bundle = intent.getExtras();
        String name_txt = bundle.getString("name");
        String scope_txt = bundle.getString("scope");
        String condition_txt = bundle.getString("condition");
        String notifys_txt = bundle.getString("notifys");
        String dataaddr_txt = bundle.getString("dataaddr");
        String dataname_txt = bundle.getString("dataname");
        TextView name = (TextView) findViewById(R.id.bj_name);
        TextView scope = (TextView) findViewById(R.id.bj_scope);
        TextView condition = (TextView) findViewById(R.id.bj_condition);
        TextView notifys = (TextView) findViewById(R.id.bj_notifys);
        TextView dataaddr = (TextView) findViewById(R.id.bj_dataaddr);
        TextView dataname = (TextView) findViewById(R.id.bj_dataname);
        // Commas become line breaks, so "a,b,c" shows as three lines.
        scope_txt = scope_txt.replace(",", "\n");
        name.setText(name_txt);
        scope.setText(scope_txt);
        condition.setText(condition_txt);
        notifys.setText(notifys_txt);
        dataaddr.setText(dataaddr_txt);
        dataname.setText(dataname_txt);
        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to the screen below this one on the back stack.
                finish();
            }
        });
    }
}
