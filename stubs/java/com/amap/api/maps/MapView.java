// Stand-in for the AMap map SDK's MapView: a plain FrameLayout holding one AMap; its touches go to
// the map's touch listeners and its lifecycle calls do nothing.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private AMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    /**
     * A map takes every touch, whether or not a child handles it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (map != null) {
            map.touched(event);
        }
        super.dispatchTouchEvent(event);
        return true;
    }

    /**
     * Empty here; AMap's MapView needs these calls to run its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }
}
