// Stand-in for the AMap search SDK's RegeocodeQuery: the point to name and the radius in
// metres within which a place's street address is given.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    private final LatLonPoint point;
    private final float radius;

    /**
     * @param type coordinate type, e.g. GeocodeSearch.AMAP; the stand-in has only one
     */
    public RegeocodeQuery(LatLonPoint point, float radius, String type) {
        this.point = point;
        this.radius = radius;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    public float getRadius() {
        return radius;
    }
}
