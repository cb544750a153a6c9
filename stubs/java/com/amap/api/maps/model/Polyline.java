// Stand-in for the AMap map SDK's Polyline: a line kept in its map's list until removed.
package com.amap.api.maps.model;

import java.util.List;

public class Polyline {
    private final List<Polyline> mapLines;
    private final PolylineOptions options;

    public Polyline(List<Polyline> mapLines, PolylineOptions options) {
        this.mapLines = mapLines;
        this.options = options;
        mapLines.add(this);
    }

    public void remove() {
        mapLines.remove(this);
    }
}
