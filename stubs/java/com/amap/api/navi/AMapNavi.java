// Stand-in for the AMap navigation SDK's AMapNavi: a shared navigator that plans routes without a
// road network and, while navigating or cruising, passes the device's GPS fixes to its listeners.
package com.amap.api.navi;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapException;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AMapNavi {
    private static final String[] LABELS = {"方案一", "方案二", "方案三"};
    private static AMapNavi instance;

    private final LocationManager locationManager;
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private final HashMap<Integer, AMapNaviPath> naviPaths = new HashMap<>();
    private final LocationListener fixes = location -> {
        AMapNaviLocation naviLocation = new AMapNaviLocation(
                new NaviLatLng(location.getLatitude(), location.getLongitude()));
        for (AMapNaviListener listener : listeners) {
            listener.onLocationChange(naviLocation);
        }
    };
    private int routeId = -1;
    private AMapCarInfo carInfo;
    private int emulatorNaviSpeed;
    private boolean useInnerVoice;
    private boolean innerVoiceForCalls;
    private String lastTTS;

    private AMapNavi(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * This never throws AMapException, while the SDK throws it when privacy consent has not been
     * given through NaviSetting.
     */
    public static synchronized AMapNavi getInstance(Context context) throws AMapException {
        if (instance == null) {
            instance = new AMapNavi(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.stopFixes();
            instance = null;
        }
    }

    public static synchronized boolean isDestroyed() {
        return instance == null;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        listeners.add(listener);
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    /**
     * Plans the straight line from the first start point to the last end point and, when the two
     * differ in both latitude and longitude, the two paths along the sides of the box they span.
     * Way points are not used. The result is reported on the main thread.
     */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> way, int strategy) {
        NaviLatLng start = from.get(0);
        NaviLatLng end = to.get(to.size() - 1);
        List<List<NaviLatLng>> routes = new ArrayList<>();
        routes.add(Arrays.asList(start, end));
        if (start.getLatitude() != end.getLatitude() && start.getLongitude() != end.getLongitude()) {
            routes.add(Arrays.asList(start, new NaviLatLng(start.getLatitude(), end.getLongitude()), end));
            routes.add(Arrays.asList(start, new NaviLatLng(end.getLatitude(), start.getLongitude()), end));
        }
        naviPaths.clear();
        int[] ids = new int[routes.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = i;
            naviPaths.put(i, new AMapNaviPath(routes.get(i), LABELS[i]));
        }
        AMapCalcRouteResult result = new AMapCalcRouteResult(ids);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (AMapNaviListener listener : listeners) {
                listener.onCalculateRouteSuccess(result);
            }
        });
        return true;
    }

    public HashMap<Integer, AMapNaviPath> getNaviPaths() {
        return naviPaths;
    }

    public void selectRouteId(int routeId) {
        this.routeId = routeId;
    }

    /**
     * naviType is ignored. Every type only forwards the device's GPS fixes; there is no simulated
     * drive along the selected route, as the SDK's emulator mode gives, and no guidance updates.
     */
    public void startNavi(int naviType) {
        startFixes();
    }

    public void stopNavi() {
        stopFixes();
    }

    public void startAimlessMode(int detectMode) {
        startFixes();
    }

    public void stopAimlessMode() {
        stopFixes();
    }

    public void setCarInfo(AMapCarInfo carInfo) {
        this.carInfo = carInfo;
    }

    public void setEmulatorNaviSpeed(int speed) {
        emulatorNaviSpeed = speed;
    }

    /**
     * This only records the text; unlike the SDK, nothing is spoken.
     */
    public void playTTS(String text, boolean forcePlay) {
        lastTTS = text;
    }

    public void setUseInnerVoice(boolean useInnerVoice, boolean forCalls) {
        this.useInnerVoice = useInnerVoice;
        innerVoiceForCalls = forCalls;
    }

    private void startFixes() {
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, fixes, Looper.getMainLooper());
    }

    private void stopFixes() {
        locationManager.removeUpdates(fixes);
    }
}
