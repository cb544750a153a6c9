// Stand-in for the AMap location SDK's AMapLocationClient: hands on the device's GPS fixes from
// Android's LocationManager.
package com.amap.api.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class AMapLocationClient {
    private final LocationManager locationManager;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private final LocationListener fixes = location -> listener.onLocationChanged(new AMapLocation(location));

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Requests GPS updates at the option's interval, delivered on the main thread.
     */
    public void startLocation() {
        // Only GPS is used here; the AMap client in high-accuracy mode also locates by network.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.interval, 0, fixes, Looper.getMainLooper());
    }

    public void stopLocation() {
        locationManager.removeUpdates(fixes);
    }
}
