// Stand-in for the AMap search SDK's RegeocodeQuery: the point to name.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    private final LatLonPoint point;

    /**
     * @param radius search radius in metres; the stand-in names every point after the nearest place
     * @param type   coordinate type, e.g. GeocodeSearch.AMAP; the stand-in has only one
     */
    public RegeocodeQuery(LatLonPoint point, float radius, String type) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
