/*
 * Static, stateless helpers convert Amap location objects into track, coordinate and text forms,
 * and find the map position under the view's center. Text records of comma-separated fields become
 * AMapLocation objects. parseLocations splits a semicolon-separated string into records, parses
 * each one with parseLocation and keeps only those that parse. The list converters return a new
 * empty list for null input and otherwise map elements one to one, in order.
 */
package com.hg.shuke.utils;

import android.graphics.Point;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.trace.TraceLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 高德地图工具类。
 */
public class MapUtils {

    /**
     * 获取屏幕中心点.
     *
     * @param mapView mapView
     * @param aMap    aMap
     * @return LatLng
     */
    public static LatLng getMapCenterPoint(MapView mapView, AMap aMap) {
        int left = mapView.getLeft();
        int top = mapView.getTop();
        int right = mapView.getRight();
        int bottom = mapView.getBottom();

        // Half the view's width and height are added to its X/Y position, with integer division.
        // For example, getX 0, left 0 and right 1080 give centerX 540. The projection then turns
        // that pixel into a coordinate.
        int centerX = (int) (mapView.getX() + (right - left) / 2);
        int centerY = (int) (mapView.getY() + (bottom - top) / 2);

        Point mPoint = new Point(centerX, centerY);
        return aMap.getProjection().fromScreenLocation(mPoint);
    }

    /**
     * 将AMapLocation列表转换为TraceLocation列表.
     *
     * @param locations locations
     * @return List<TraceLocation>
     */
    public static List<TraceLocation> parseTraceLocationList(List<AMapLocation> locations) {
        List<TraceLocation> tList = new ArrayList<TraceLocation>();
        if (locations == null) {
            return tList;
        }
        // Every element is read directly, so the list must not contain nulls. Bearing, latitude,
        // longitude, speed and time are copied into each TraceLocation.
        for (int i = 0; i < locations.size(); i++) {
            TraceLocation tl = new TraceLocation();
            AMapLocation amapLoc = locations.get(i);
            tl.setBearing(amapLoc.getBearing());
            tl.setLatitude(amapLoc.getLatitude());
            tl.setLongitude(amapLoc.getLongitude());
            tl.setSpeed(amapLoc.getSpeed());
            tl.setTime(amapLoc.getTime());
            tList.add(tl);
        }
        return tList;
    }

    /**
     * 将AMapLocation转换为TraceLocation.
     *
     * @param location location
     * @return TraceLocation
     */
    public static TraceLocation parseTraceLocation(AMapLocation location) {
        // The same five fields as the list version are copied here, and location must be non-null.
        TraceLocation tl = new TraceLocation();
        tl.setBearing(location.getBearing());
        tl.setLatitude(location.getLatitude());
        tl.setLongitude(location.getLongitude());
        tl.setSpeed(location.getSpeed());
        tl.setTime(location.getTime());
        return tl;
    }

    /**
     * 从 AMapLocation 获取 LatLng.
     *
     * @param location 当前位置
     * @return LatLng
     */
    public static LatLng parseLatLng(AMapLocation location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        LatLng latLng = new LatLng(latitude, longitude);
        return latLng;
    }

    /**
     * 从 AMapNaviLocation 获取 LatLng.
     *
     * @param naviLocation 导航当前位置
     * @return LatLng
     */
    public static LatLng parseLatLng(AMapNaviLocation naviLocation) {
        // The coordinates come from getCoord(), which must be non-null.
        double latitude = naviLocation.getCoord().getLatitude();
        double longitude = naviLocation.getCoord().getLongitude();
        LatLng latLng = new LatLng(latitude, longitude);
        return latLng;
    }

    /**
     * 将AMapLocation列表转换为LatLng列表.
     *
     * @param locations locations
     * @return List<LatLng>
     */
    public static List<LatLng> parseLatLngList(List<AMapLocation> locations) {
        List<LatLng> latlngList = new ArrayList<LatLng>();
        if (locations == null) {
            return latlngList;
        }
        for (int i = 0; i < locations.size(); i++) {
            AMapLocation loc = locations.get(i);
            double latitude = loc.getLatitude();
            double longitude = loc.getLongitude();
            LatLng latLng = new LatLng(latitude, longitude);
            latlngList.add(latLng);
        }
        return latlngList;
    }

    /**
     * 转AMapLocation.
     *
     * @param line 位置字符串，格式为 纬度,经度,provider,时间,速度,方向 或 纬度,经度
     * @return AMapLocation
     */
    public static AMapLocation parseLocation(String line) {
        AMapLocation loc = null;
        // Null, empty and "[]" input all return null. Any field count other than 6 or 2 also
        // returns null, because loc stays null; for example, "30.5,120.1,gps" has three fields.
        if (line == null || line.equals("") || line.equals("[]")) {
            return null;
        }
        String[] strs = line.split(",");
        // Field order is latitude, longitude, provider, time, speed, bearing. For example,
        // "30.5,120.1,gps,1000,2.5,90" gives provider gps, time 1000, speed 2.5 and bearing 90. A
        // malformed number throws NumberFormatException.
        if (strs.length == 6) {
            loc = new AMapLocation(strs[2]);
            loc.setProvider(strs[2]);
            loc.setLatitude(Double.parseDouble(strs[0]));
            loc.setLongitude(Double.parseDouble(strs[1]));
            loc.setTime(Long.parseLong(strs[3]));
            loc.setSpeed(Float.parseFloat(strs[4]));
            loc.setBearing(Float.parseFloat(strs[5]));
        } else if (strs.length == 2) {
            // 只有经纬度时按gps定位处理
            loc = new AMapLocation("gps");
            loc.setLatitude(Double.parseDouble(strs[0]));
            loc.setLongitude(Double.parseDouble(strs[1]));
        }
        return loc;
    }

    /**
     * 转AMapLocation.
     *
     * @param line 以分号分隔的位置字符串
     * @return ArrayList<AMapLocation>
     */
    public static ArrayList<AMapLocation> parseLocations(String line) {
        ArrayList<AMapLocation> gpsList = new ArrayList<AMapLocation>();
        // Unlike parseLocation, this method needs a non-null line. split drops trailing empty
        // segments, and segments that parse to null are skipped. For example, "30.5,120.1;;1,2,3"
        // yields one location.
        String[] strs = line.split(";");
        for (int i = 0; i < strs.length; i++) {
            String str = strs[i];
            AMapLocation loc = parseLocation(str);
            if (loc != null) {
                gpsList.add(loc);
            }
        }
        return gpsList;
    }

}
