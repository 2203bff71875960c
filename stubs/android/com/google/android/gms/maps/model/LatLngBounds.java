// Stand-in for Google Maps (the map renderer, which cannot run here): the map keeps what is added
// to it and draws nothing. Only the members the app calls.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class LatLngBounds {

    public static final class Builder {

        private final List<LatLng> points = new ArrayList<>();

        public Builder() {
        }

        public Builder include(LatLng point) {
            points.add(point);
            return this;
        }
    }
}
