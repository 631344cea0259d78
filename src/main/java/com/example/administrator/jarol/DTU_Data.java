/*
 * Hosts a DTU's two tabs, data and module, in the content container under a bottom navigation bar.
 * Each tab's fragment is created on first selection and added once; after that it is only shown or
 * hidden, so both fragments keep their views and state while the other is in front. The add and
 * tiao buttons are visible only on the data tab, and back returns to DTUconters and finishes this
 * screen.
 */
package com.example.administrator.jarol;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

public class DTU_Data extends AppCompatActivity {
    ImageButton back;
    /**
     * Null until its tab is first opened, or until it is recovered from the fragment manager in
     * onCreate.
     */
    private DTU_DataFragment dtu_dataFragment;
    private DTU_ModuleFragment dtu_moduleFragment;
    FragmentManager content;
    Button add;
    Button tiao;
    // 设置BottomNavigationView选择不同Item时的监听器
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Each selection uses one transaction: hide every created fragment, then add or show
            // the chosen one, and commit.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            hideFragments(transaction);
            switch (item.getItemId()) {
                case R.id.navigation_data:
                    tiao.setVisibility(View.VISIBLE);
                    add.setVisibility(View.VISIBLE);
                    hideFragments(transaction);
                    // The first selection adds the fragment and later ones only show it, since
                    // adding it again would put a second copy in the container.
                    if (dtu_dataFragment == null) {
                        dtu_dataFragment = new DTU_DataFragment();
                        transaction.add(R.id.content, dtu_dataFragment);
                    } else {
                        transaction.show(dtu_dataFragment);
                    }
                    transaction.commit();
                    return true;
                case R.id.navigation_module:
                    tiao.setVisibility(View.GONE);
                    add.setVisibility(View.GONE);
                    hideFragments(transaction);
                    if (dtu_moduleFragment == null) {
                        dtu_moduleFragment = new DTU_ModuleFragment();
                        transaction.add(R.id.content, dtu_moduleFragment);
                    } else {

                        transaction.show(dtu_moduleFragment);
                    }
                    transaction.commit();
                    return true;
            }
            // Returning false for an unknown item tells the bar not to mark it selected.
            return false;
        }// onNavigationItemSelected
    };// mOnNavigationItemSelectedListener

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dtu_data);
        back = (ImageButton) findViewById(R.id.back);
        add=(Button)findViewById(R.id.add);
        tiao=(Button)findViewById(R.id.tiao);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getIntent();
                Intent i=new Intent(DTU_Data.this,DTU_Data_Creat.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getIntent();
                Intent i=new Intent(DTU_Data.this,DTUconters.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                // Finished after DTUconters starts, so this screen does not stay on the back
                // stack.
                DTU_Data.this.finish();
            }
        });
        // a recreated screen gets its tabs' fragments back from the fragment manager
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DTU_DataFragment) dtu_dataFragment = (DTU_DataFragment) fragment;
            if (fragment instanceof DTU_ModuleFragment) dtu_moduleFragment = (DTU_ModuleFragment) fragment;
        }
        // Only the data tab is added at start, and the module fragment waits for its tab. This is
        // skipped after recreation, when the manager already holds the data fragment.
        if (dtu_dataFragment == null) {
            dtu_dataFragment = new DTU_DataFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content,dtu_dataFragment).commit();
        }
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        //绑定监听
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);


    }// onCreate

    /**
     * The null checks are needed because either fragment may not exist yet.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (dtu_dataFragment != null) {
            transaction.hide(dtu_dataFragment);
        }
        if (dtu_moduleFragment != null) {
            transaction.hide(dtu_moduleFragment);
        }
    }
}
