// Stand-in for the AMap navigation SDK's AMapNaviPath: a route as a list of points, its length
// summed from straight segments and its time at a fixed speed; no tolls or traffic lights.
package com.amap.api.navi.model;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.List;

public class AMapNaviPath {
    /** Assumed driving speed, 30 km/h in metres per second. */
    private static final double SPEED = 30000 / 3600.0;

    private final List<NaviLatLng> coordList;
    private final String labels;
    private final int allLength;

    public AMapNaviPath(List<NaviLatLng> coordList, String labels) {
        this.coordList = coordList;
        this.labels = labels;
        float length = 0;
        for (int i = 1; i < coordList.size(); i++) {
            NaviLatLng a = coordList.get(i - 1);
            NaviLatLng b = coordList.get(i);
            length += AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
                    new LatLng(b.getLatitude(), b.getLongitude()));
        }
        allLength = Math.round(length);
    }

    public List<NaviLatLng> getCoordList() {
        return coordList;
    }

    public String getLabels() {
        return labels;
    }

    public int getAllLength() {
        return allLength;
    }

    /**
     * Seconds at the assumed speed.
     */
    public int getAllTime() {
        return (int) Math.round(allLength / SPEED);
    }

    public int getTollCost() {
        return 0;
    }

    public int getTrafficLightCount() {
        return 0;
    }
}
