// Stand-in for the AMap navigation SDK's AMapNaviViewOptions: keeps the navigation view's settings.
package com.amap.api.navi;

/**
 * Unlike the SDK's options, nothing reads these settings, so the view never changes.
 */
public class AMapNaviViewOptions {
    private boolean afterRouteAutoGray;
    private boolean settingMenuEnabled = true;
    private double pointToCenterX = 0.5;
    private double pointToCenterY = 0.5;
    private boolean routeListButtonShow = true;

    public void setAfterRouteAutoGray(boolean autoGray) {
        afterRouteAutoGray = autoGray;
    }

    public void setSettingMenuEnabled(boolean enabled) {
        settingMenuEnabled = enabled;
    }

    public void setPointToCenter(double x, double y) {
        pointToCenterX = x;
        pointToCenterY = y;
    }

    public void setRouteListButtonShow(boolean show) {
        routeListButtonShow = show;
    }
}
