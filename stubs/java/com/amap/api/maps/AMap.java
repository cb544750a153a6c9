// Stand-in for the AMap map SDK's AMap: keeps the camera, the polylines and the display settings,
// and tells listeners about camera moves and touches. Nothing is drawn.
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    final MapView view;
    // The camera starts over Beijing at zoom 10.
    LatLng target = new LatLng(39.90923, 116.397428);
    float zoom = 10;
    float tilt = 0;
    private final List<OnCameraChangeListener> cameraChangeListeners = new ArrayList<>();
    private final List<OnMapTouchListener> mapTouchListeners = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private MyLocationStyle myLocationStyle;
    private int mapType = 1;
    private boolean myLocationEnabled;

    AMap(MapView view) {
        this.view = view;
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinish(CameraPosition cameraPosition);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public void addOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListeners.add(listener);
    }

    public void addOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListeners.add(listener);
    }

    void touched(MotionEvent event) {
        for (OnMapTouchListener listener : mapTouchListeners) {
            listener.onTouch(event);
        }
    }

    /**
     * Applies the update at once, then reports the new camera as finished once the main thread
     * gets to it, as the map does after drawing the move.
     */
    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        if (update.tilt != null) {
            tilt = update.tilt;
        }
        CameraPosition position = new CameraPosition(target, zoom, tilt);
        // Only onCameraChangeFinish is called here; the AMap SDK also calls onCameraChange while
        // the camera moves.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (OnCameraChangeListener listener : cameraChangeListeners) {
                listener.onCameraChangeFinish(position);
            }
        });
    }

    /**
     * There is no animation: the same as moveCamera.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(polylines, options);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }
}
