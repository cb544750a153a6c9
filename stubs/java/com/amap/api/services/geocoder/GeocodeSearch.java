// Stand-in for the AMap search SDK's GeocodeSearch: reverse geocoding against the place table
// (PlaceTable) instead of AMap's web service. A point is named after the nearest place, street
// address included, at any distance: the table stands in for the road network.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceTable;

import java.util.List;

public class GeocodeSearch {

    /** Coordinate type of AMap's own (GCJ-02) points. */
    public static final String AMAP = "amap";

    private static final int CODE_OK = 1000;
    // The answer can't be given: no place table, or a point outside the coordinate range.
    private static final int CODE_FAILED = 1800;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) throws AMapException {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Answers onRegeocodeSearched on the main thread: code 1000 with the region and the street
     * address of the nearest place.
     */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        OnGeocodeSearchListener target = listener;
        RegeocodeResult result = regeocode(query);
        handler.post(() -> target.onRegeocodeSearched(result, result == null ? CODE_FAILED : CODE_OK));
    }

    private static RegeocodeResult regeocode(RegeocodeQuery query) {
        List<String[]> rows = PlaceTable.rows();
        LatLonPoint point = query.getPoint();
        if (rows == null || rows.isEmpty()
                || !(Math.abs(point.getLatitude()) <= 90 && Math.abs(point.getLongitude()) <= 180)) {
            return null;
        }
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String[] row : rows) {
            double d = distance(point, PlaceTable.point(row));
            if (d < best) {
                best = d;
                nearest = row;
            }
        }
        String province = nearest[PlaceTable.PROVINCE];
        String city = nearest[PlaceTable.CITY];
        String district = nearest[PlaceTable.DISTRICT];
        // Municipalities (北京市, 上海市) are their own province: the name is written once.
        String format = province + (city.equals(province) ? "" : city) + district + nearest[PlaceTable.ADDRESS];
        // The country is fixed here, where AMap's service reports the point's own.
        return new RegeocodeResult(query, new RegeocodeAddress(format, "中国", province, city, district));
    }

    /**
     * Great-circle distance in metres, as the map stand-in measures it.
     */
    private static double distance(LatLonPoint a, LatLonPoint b) {
        return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
                new LatLng(b.getLatitude(), b.getLongitude()));
    }

    public interface OnGeocodeSearchListener {

        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }
}
