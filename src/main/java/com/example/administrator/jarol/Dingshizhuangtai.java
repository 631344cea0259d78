package com.example.administrator.jarol;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class Dingshizhuangtai extends AppCompatActivity {
    private dingshiweikaishi weikaishiFragment;
    private dingshijinxing jinxingFragment;
    private dingshiyiwancheng yiwanchengFragment;
    Button back;
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            hideFragments(transaction);
            switch (item.getItemId()) {
                case R.id.navigation_weikaishi:
                    if (weikaishiFragment == null) {
                        weikaishiFragment = new dingshiweikaishi();
                        transaction.add(R.id.content, weikaishiFragment);
                    } else {
                        transaction.show(weikaishiFragment);
                    }
                    transaction.commit();
                    return true;
                case R.id.navigation_jinxing:
                    if (jinxingFragment == null) {
                        jinxingFragment = new dingshijinxing();
                        transaction.add(R.id.content, jinxingFragment);
                    } else {
                        transaction.show(jinxingFragment);
                    }
                    transaction.commit();
                    return true;
                case R.id.navigation_yiwancheng:
                    if (yiwanchengFragment == null) {
                        yiwanchengFragment = new dingshiyiwancheng();
                        transaction.add(R.id.content, yiwanchengFragment);
                    } else {
                        transaction.show(yiwanchengFragment);
                    }
                    transaction.commit();
                    return true;
            }
            return false;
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
        weikaishiFragment = new dingshiweikaishi();
        getSupportFragmentManager().beginTransaction().add(R.id.content, weikaishiFragment).commit();
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
    }

    private void hideFragments(FragmentTransaction transaction) {
        if (weikaishiFragment != null) {
            transaction.hide(weikaishiFragment);
        }
        if (jinxingFragment != null) {
            transaction.hide(jinxingFragment);
        }
        if (yiwanchengFragment != null) {
            transaction.hide(yiwanchengFragment);
        }
    }
}
