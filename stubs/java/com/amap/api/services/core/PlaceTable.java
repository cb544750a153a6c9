// Part of the stand-in for the AMap search SDK (not an SDK class): the table of real places,
// com/amap/api/services/places.csv on the classpath, that GeocodeSearch and PoiSearch answer
// from in place of AMap's web service.
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class PlaceTable {

    /** Column indexes of a row. */
    public static final int NAME = 0, ADDRESS = 1, PROVINCE = 2, CITY = 3, DISTRICT = 4, LAT = 5, LNG = 6;

    private static List<String[]> rows;

    private PlaceTable() {
    }

    /**
     * The rows after the header line, read once; null when the table can't be read.
     */
    public static synchronized List<String[]> rows() {
        if (rows == null) {
            try (InputStream in = PlaceTable.class.getResourceAsStream("/com/amap/api/services/places.csv")) {
                if (in == null) {
                    return null;
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                List<String[]> list = new ArrayList<>();
                reader.readLine();
                for (String line; (line = reader.readLine()) != null; ) {
                    if (!line.isEmpty()) {
                        list.add(line.split(","));
                    }
                }
                rows = list;
            } catch (IOException e) {
                return null;
            }
        }
        return rows;
    }

    /**
     * The row's point.
     */
    public static LatLonPoint point(String[] row) {
        return new LatLonPoint(Double.parseDouble(row[LAT]), Double.parseDouble(row[LNG]));
    }
}
