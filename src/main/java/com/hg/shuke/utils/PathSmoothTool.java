package com.hg.shuke.utils;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Description: 轨迹平滑工具类，对经纬度做卡尔曼滤波。
 */
public class PathSmoothTool {

    // 过程噪声与测量噪声（度²），两者之比决定平滑程度
    private static final double Q = 1e-8;
    /**
     * With Q equal to R, the gain starts at 2/3 (then 0.625) and settles near 0.618 for every
     * later point.
     */
    private static final double R = 1e-8;

    // 滤波次数
    private int intensity = 3;

    /**
     * 0 or less returns an unchanged copy.
     */
    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    /**
     * 轨迹平滑.
     *
     * @param originlist 原始轨迹点
     * @return 平滑后的新列表；少于 3 个点时原样复制
     */
    public List<LatLng> pathOptimize(List<LatLng> originlist) {
        // Copied so the caller's list is never changed; a null list throws.
        List<LatLng> list = new ArrayList<>(originlist);
        if (list.size() < 3) {
            return list;
        }
        // Each pass runs the other way along the track, so the lag of one pass is undone by the
        // next.
        for (int i = 0; i < intensity; i++) {
            list = kalmanFilter(list);
            Collections.reverse(list);
        }
        // Each pass reverses the list, so an odd count ends reversed; 3 passes need this final
        // flip.
        if (intensity % 2 == 1) {
            Collections.reverse(list);
        }
        return list;
    }

    /**
     * One pass of a scalar Kalman filter over latitude and longitude, starting from the first
     * point.
     */
    private List<LatLng> kalmanFilter(List<LatLng> list) {
        List<LatLng> result = new ArrayList<>(list.size());
        // The first point of each pass is kept exactly.
        double lat = list.get(0).latitude;
        double lng = list.get(0).longitude;
        // The first point is taken with variance R.
        double p = R;
        result.add(new LatLng(lat, lng));
        for (int i = 1; i < list.size(); i++) {
            p += Q;
            double k = p / (p + R);
            lat += k * (list.get(i).latitude - lat);
            lng += k * (list.get(i).longitude - lng);
            p *= 1 - k;
            result.add(new LatLng(lat, lng));
        }
        return result;
    }
}
