// Stand-in for the AMap map SDK's CameraUpdateFactory: builds CameraUpdates; the bounds ones aim at
// the bounds' centre and keep the zoom.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    public static CameraUpdate changeLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, null, null);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom, null);
    }

    public static CameraUpdate changeTilt(float tilt) {
        return new CameraUpdate(null, null, tilt);
    }

    /**
     * Padding is ignored and the zoom kept, unlike AMap, which zooms to fit the bounds.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(centre(bounds), null, null);
    }

    public static CameraUpdate newLatLngBoundsRect(LatLngBounds bounds, int left, int right, int top, int bottom) {
        return new CameraUpdate(centre(bounds), null, null);
    }

    /**
     * Empty bounds give null, which leaves the target as it is.
     */
    private static LatLng centre(LatLngBounds bounds) {
        if (bounds.southwest == null) {
            return null;
        }
        return new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
    }
}
