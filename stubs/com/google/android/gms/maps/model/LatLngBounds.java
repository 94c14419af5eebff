// Stand-in for Google Play Services maps LatLngBounds: what a camera is fitted to; the map draws
// nothing, so no corners are kept.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    LatLngBounds() {
    }

    public static final class Builder {

        public Builder include(LatLng point) {
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds();
        }
    }
}
