// Stand-in for the AMap map SDK's Marker: keeps its alpha and position.
package com.amap.api.maps.model;

public class Marker {
    private float alpha;
    private LatLng position;

    public Marker(MarkerOptions options) {
        alpha = options.alpha;
        position = options.position;
    }

    /**
     * Only stored here; AMap's marker also changes on the map.
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
