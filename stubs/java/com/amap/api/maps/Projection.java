// Stand-in for the AMap map SDK's Projection: the map view's centre is the camera target, other
// pixels are offset from it at the zoom's Web-Mercator scale.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

public class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(Point point) {
        // 256-pixel tiles: the world's 360 degrees of longitude span 256 * 2^zoom pixels.
        double degreesPerPixel = 360 / (256 * Math.pow(2, map.zoom));
        LatLng target = map.target;
        double dx = point.x - map.view.getWidth() / 2;
        double dy = point.y - map.view.getHeight() / 2;
        return new LatLng(target.latitude - dy * degreesPerPixel * Math.cos(Math.toRadians(target.latitude)),
                target.longitude + dx * degreesPerPixel);
    }
}
