package com.hg.shuke.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Description: 动画工具类。
 */
public class AnimationUtils {

    /**
     * 动画状态
     */
    public enum AnimationState {
        /**
         * The only state; any other value would make the method do nothing.
         */
        STATE_GONE
    }

    /**
     * 显示或隐藏 View 的渐变动画.
     *
     * @param view     view
     * @param state    STATE_GONE: 淡出并设为 GONE
     * @param duration 动画时长（毫秒）
     */
    public static void showAndHiddenAnimation(View view, AnimationState state, long duration) {
        if (state == AnimationState.STATE_GONE) {
            AlphaAnimation animation = new AlphaAnimation(1f, 0f);
            animation.setDuration(duration);
            view.startAnimation(animation);
            // Visibility changes at once, not when the fade ends, so layout and clicks treat the
            // view as gone right away.
            view.setVisibility(View.GONE);
        }
    }
}
