// Stand-in for the AMap map SDK's MarkerOptions: the settings a new marker starts with.
package com.amap.api.maps.model;

/**
 * Marker keeps only alpha and position, so title, snippet and icon never appear on the map.
 */
public class MarkerOptions {
    String title;
    String snippet;
    BitmapDescriptor icon;
    float alpha = 1;
    LatLng position;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
