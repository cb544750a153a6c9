// Stand-in for the AMap navigation SDK's RouteOverLay: puts a path's line on the map and takes it
// off again, keeping its look settings.
package com.amap.api.navi.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class RouteOverLay {
    private final AMap aMap;
    private final AMapNaviPath path;
    private Bitmap startPointBitmap;
    private Bitmap endPointBitmap;
    private boolean trafficLine;
    private float transparency = 1f;
    private Polyline line;

    public RouteOverLay(AMap aMap, AMapNaviPath path, Context context) {
        this.aMap = aMap;
        this.path = path;
    }

    public void setStartPointBitmap(Bitmap bitmap) {
        startPointBitmap = bitmap;
    }

    public void setEndPointBitmap(Bitmap bitmap) {
        endPointBitmap = bitmap;
    }

    public void setTrafficLine(boolean enabled) {
        trafficLine = enabled;
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
    }

    /**
     * This draws only a plain line in the default width and colour. Unlike the SDK overlay, it
     * places no start or end markers and applies neither the transparency nor the traffic-line
     * setting.
     */
    public void addToMap() {
        List<LatLng> points = new ArrayList<>();
        for (NaviLatLng point : path.getCoordList()) {
            points.add(new LatLng(point.getLatitude(), point.getLongitude()));
        }
        line = aMap.addPolyline(new PolylineOptions().addAll(points));
    }

    public void removeFromMap() {
        if (line != null) {
            line.remove();
            line = null;
        }
    }

    public AMapNaviPath getAMapNaviPath() {
        return path;
    }
}
