// Stand-in for the ShadowLayout UI helper library (com.lihang), which no reachable registry
// serves: a plain FrameLayout without the shadow drawing, with the one setter this app calls.
package com.lihang;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout used from XML whose background colour can be changed.
 */
public class ShadowLayout extends FrameLayout {

    public ShadowLayout(Context context) {
        super(context);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the layout's background colour.
     */
    public void setLayoutBackground(int color) {
        setBackgroundColor(color);
    }
}
