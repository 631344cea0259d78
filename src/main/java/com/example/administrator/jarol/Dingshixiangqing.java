/*
 * Shows the details of one timed entry passed in the starting intent's extras (name, scope,
 * command, start and end dates, and rule) in text views, listing the comma-separated scope one
 * item per line.
 */
package com.example.administrator.jarol;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class Dingshixiangqing extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dingshixiangqing);
        Intent intent = getIntent();
        // The launching intent must carry extras; with none, bundle is null and reading from it
        // throws.
        Bundle bundle = intent.getExtras();
        String name_txt = bundle.getString("name");
        String scope_txt = bundle.getString("scope");
        String command_txt = bundle.getString("command");
        String date_begin = bundle.getString("date_begin");
        String date_end_txt = bundle.getString("date_end");
        String rule_txt = bundle.getString("rule");
        TextView name = (TextView) findViewById(R.id.name);
        TextView scope = (TextView) findViewById(R.id.shebei);
        TextView mingling = (TextView) findViewById(R.id.mingling);
        TextView kaishi = (TextView) findViewById(R.id.kaishi);
        TextView jieshu = (TextView) findViewById(R.id.jieshu);
        TextView guize = (TextView) findViewById(R.id.guize);
        // A scope of "a,b" is shown as a on one line and b on the next; scope must be present, or
        // this throws.
        scope_txt = scope_txt.replace(",", "\n");
        name.setText(name_txt);
        scope.setText(scope_txt);
        mingling.setText(command_txt);
        kaishi.setText(date_begin);
        jieshu.setText(date_end_txt);
        guize.setText(rule_txt);

    }

    /**
     * Takes a View so it can serve as a click handler; it closes the screen.
     */
    public void back(View v) {
        finish();
    }

}
