// Stand-in for Google Maps (the map renderer, which cannot run here): the map keeps what is added
// to it and draws nothing. Only the members the app calls.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {

    private final List<LatLng> points;
    private final float strokeWidth;
    private final int strokeColor;

    public Polygon(PolygonOptions options) {
        this.points = options.points;
        this.strokeWidth = options.strokeWidth;
        this.strokeColor = options.strokeColor;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }
}
