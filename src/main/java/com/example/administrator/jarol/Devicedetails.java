/*
 * Hosts a device's data, control and location tab fragments in the content container under a
 * bottom navigation bar. The data fragment is added in onCreate. The other two are created when
 * first selected and afterwards shown and hidden, so each keeps its state across tab switches.
 * Each selection hides every existing fragment, then shows or adds the chosen one in the same
 * transaction. The add button is visible only on the control tab, and peizhi only on the data tab.
 */
package com.example.administrator.jarol;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

public class Devicedetails extends AppCompatActivity {
    private DeviceControlsFragments deviceControlFragment;
    private DeviceLocationFragment deviceLocationFragment;
    private devicedata deviceDataFragment;
    /**
     * Returns true for the three known items so the bar marks them selected; any other id returns
     * false without committing the transaction.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            hideFragments(transaction);
            switch (item.getItemId()) {
                case R.id.navigation_data:
                    add.setVisibility(View.GONE);
                    peizhi.setVisibility(View.VISIBLE);
                    hideFragments(transaction);
                    // Created once and then reused, so its state survives tab changes.
                    if (null == deviceDataFragment) {
                        deviceDataFragment = new devicedata();
                        transaction.add(R.id.content, deviceDataFragment);
                    } else {
                        transaction.show(deviceDataFragment);
                    }
                    transaction.commit();
                    return true;

                case R.id.navigation_control:
                    // The add button belongs to the control tab only.
                    add.setVisibility(View.VISIBLE);
                    peizhi.setVisibility(View.GONE);
                    hideFragments(transaction);
                    if (null == deviceControlFragment) {
                        deviceControlFragment = new DeviceControlsFragments();
                        transaction.add(R.id.content, deviceControlFragment);
                    } else {
                        transaction.show(deviceControlFragment);
                    }
                    transaction.commit();
                    return true;
                case R.id.navigation_location:
                    add.setVisibility(View.GONE);
                    peizhi.setVisibility(View.GONE);
                    hideFragments(transaction);
                    if (null == deviceLocationFragment) {
                        deviceLocationFragment = new DeviceLocationFragment();
                        transaction.add(R.id.content, deviceLocationFragment);
                    } else {
                        transaction.show(deviceLocationFragment);
                    }
                    transaction.commit();
                    return true;

            }
            return false;
        }

    };
    Button add;
    Button peizhi;
    FragmentManager content;
    ImageButton back;
    AlertDialog myDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.devicedetails);
        add = (Button) findViewById(R.id.add);
        peizhi = (Button) findViewById(R.id.peizhi);
        // Starting visibility matches the data tab, which is shown first.
        peizhi.setVisibility(View.VISIBLE);
        add.setVisibility(View.GONE);
        back = (ImageButton) findViewById(R.id.back);
        // The back button just closes this screen.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // a recreated screen gets its tabs' fragments back from the fragment manager
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof devicedata) deviceDataFragment = (devicedata) fragment;
            if (fragment instanceof DeviceControlsFragments) deviceControlFragment = (DeviceControlsFragments) fragment;
            if (fragment instanceof DeviceLocationFragment) deviceLocationFragment = (DeviceLocationFragment) fragment;
        }
        // Added only when none was restored, so a recreated screen does not stack a second data
        // fragment in the container.
        if (deviceDataFragment == null) {
            deviceDataFragment = new devicedata();
            getSupportFragmentManager().beginTransaction().add(R.id.content, deviceDataFragment).commit();
        }

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
    }

    /**
     * The null checks skip tabs that have not been created yet.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (null != deviceDataFragment)
            transaction.hide(deviceDataFragment);
        if (null != deviceControlFragment)
            transaction.hide(deviceControlFragment);
        if (null != deviceLocationFragment)
            transaction.hide(deviceLocationFragment);
    }


}
