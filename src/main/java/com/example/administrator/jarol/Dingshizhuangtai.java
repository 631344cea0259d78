/*
 * Hosts three tabs of timed tasks that are switched with a bottom navigation bar. The first tab is
 * added in onCreate. Each later selection replaces the content with a newly created fragment, so
 * no tab keeps state when the user leaves it.
 */
package com.example.administrator.jarol;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class Dingshizhuangtai extends AppCompatActivity {
    Button back;
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            Fragment fragment;
            switch (item.getItemId()) {
                case R.id.navigation_weikaishi:
                    fragment = new dingshiweikaishi();
                    break;
                case R.id.navigation_jinxing:
                    fragment = new dingshijinxing();
                    break;
                case R.id.navigation_yiwancheng:
                    fragment = new dingshiyiwancheng();
                    break;
                default:
                    // Returning false for an unknown id leaves the bar's selection and the shown
                    // tab unchanged.
                    return false;
            }
            // a fresh tab each time: it binds 新建 and lists the tasks against the clock of this moment
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dingshizhuangtai);
        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Shows the first tab at start. add is used here because the container is empty; the
        // replace calls in the listener later remove it.
        getSupportFragmentManager().beginTransaction().add(R.id.content, new dingshiweikaishi()).commit();
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
    }
}
