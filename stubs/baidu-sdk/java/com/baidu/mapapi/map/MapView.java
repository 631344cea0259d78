// Stand-in for the Baidu Map SDK class com.baidu.mapapi.map.MapView, written for this project.
// It shows an empty frame; its BaiduMap reports onMapLoaded once, after the view's first layout.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap();
    private boolean loaded;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!loaded) {
            loaded = true;
            map.loaded();
        }
    }

    // Nothing runs in the background, so the lifecycle calls have nothing to do.
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
