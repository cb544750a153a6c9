// Stand-in for the AMap location SDK's AMapLocationClientOption: keeps the location settings; the
// client uses the interval.
package com.amap.api.location;

/**
 * Only interval is read here; the other settings, which steer the real SDK's fixes, change
 * nothing.
 */
public class AMapLocationClientOption {
    long interval = 2000;
    private boolean onceLocation;
    private boolean locationCacheEnable = true;
    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean needAddress = true;

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    public void setLocationCacheEnable(boolean enable) {
        locationCacheEnable = enable;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
