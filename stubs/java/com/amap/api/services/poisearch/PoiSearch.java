// Stand-in for the AMap search SDK's PoiSearch: keyword search over the place table
// (PlaceTable) instead of AMap's web service.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PlaceTable;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    private static final int CODE_OK = 1000;
    // No place table to search.
    private static final int CODE_FAILED = 1800;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) throws AMapException {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Answers onPoiSearched on the main thread with one page of the places whose name or
     * address contains the keyword, in the query's city when it names one. Item ids are the
     * places' row numbers in the table.
     */
    public void searchPOIAsyn() {
        OnPoiSearchListener target = listener;
        List<String[]> rows = PlaceTable.rows();
        ArrayList<PoiItem> found = new ArrayList<>();
        if (rows != null) {
            String city = query.city == null ? "" : stripShi(query.city);
            for (int i = 0; i < rows.size(); i++) {
                String[] row = rows.get(i);
                if ((row[PlaceTable.NAME].contains(query.keyword) || row[PlaceTable.ADDRESS].contains(query.keyword))
                        && (city.isEmpty() || city.equals(stripShi(row[PlaceTable.CITY])))) {
                    found.add(new PoiItem(String.valueOf(i + 1), PlaceTable.point(row),
                            row[PlaceTable.NAME], row[PlaceTable.ADDRESS]));
                }
            }
        }
        int from = Math.min(found.size(), query.pageNum * query.pageSize);
        ArrayList<PoiItem> page = new ArrayList<>(found.subList(from, Math.min(found.size(), from + query.pageSize)));
        int code = rows == null ? CODE_FAILED : CODE_OK;
        handler.post(() -> target.onPoiSearched(new PoiResult(page), code));
    }

    /** The city name without a trailing "市", so 北京 and 北京市 match. */
    private static String stripShi(String city) {
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    public static class Query {

        private final String keyword;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        /**
         * @param type POI type codes; the stand-in's table has no types, so it is not used
         */
        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public interface OnPoiSearchListener {

        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem poiItem, int code);
    }
}
