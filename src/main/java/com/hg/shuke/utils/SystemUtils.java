/*
 * Reads the status bar height in pixels from the platform's resources.
 */
package com.hg.shuke.utils;

import android.content.Context;

/**
 * Description: 系统工具类。
 */
public class SystemUtils {

    /**
     * 获取状态栏高度.
     *
     * @param context context
     * @return 状态栏高度（像素），取不到时为 0
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 for an unknown name, hence the 0 fallback.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
