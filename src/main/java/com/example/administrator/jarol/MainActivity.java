/*
 * Home screen with two bottom-navigation tabs and four shortcut buttons that each start their own
 * activity. Both tabs share one container. Each selection hides every fragment created so far,
 * then shows the chosen one, creating and adding it the first time. Each tab therefore keeps its
 * state between switches.
 */
package com.example.administrator.jarol;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class MainActivity extends AppCompatActivity {
    /**
     * Created in onCreate, so the home branch of the listener normally only shows it again.
     */
    private HomeFragments homeFragments;
    /**
     * Null until the equipment tab is first selected.
     */
    private ContolFragment contolFragment;
    Button dingshi_entry;
    Button zhuangtai_entry;
    Button baojing_entry;
    Button location_entry;
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Hides both fragments first, so only the selected one is visible after commit.
            hideFragments(transaction);
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    if (homeFragments == null) {
                        homeFragments = new HomeFragments();
                        transaction.add(R.id.content, homeFragments);
                    } else {
                        transaction.show(homeFragments);
                    }
                    transaction.commit();
                    return true;
                case R.id.navigation_equipment:
                    if (contolFragment == null) {
                        contolFragment = new ContolFragment();
                        transaction.add(R.id.content, contolFragment);
                    } else {
                        transaction.show(contolFragment);
                    }
                    transaction.commit();
                    return true;
            }
            // Unknown ids return false and leave the bar's selection unchanged.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dingshi_entry = (Button) findViewById(R.id.dingshi_entry);
        zhuangtai_entry = (Button) findViewById(R.id.zhuangtai_entry);
        baojing_entry = (Button) findViewById(R.id.baojing_entry);
        location_entry = (Button) findViewById(R.id.location_entry);
        dingshi_entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, Dingshirenwu.class));
            }
        });
        zhuangtai_entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, Dingshizhuangtai.class));
            }
        });
        baojing_entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, baojing.class));
            }
        });
        location_entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, Location.class));
            }
        });
        // Kept in the field so the listener shows this instance instead of adding a second copy.
        homeFragments = new HomeFragments();
        getSupportFragmentManager().beginTransaction().add(R.id.content, homeFragments).commit();
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
    }

    private void hideFragments(FragmentTransaction transaction) {
        if (homeFragments != null) {
            transaction.hide(homeFragments);
        }
        if (contolFragment != null) {
            transaction.hide(contolFragment);
        }
    }
}
