// Stand-in for Google Play Services maps MarkerOptions: keeps the title; nothing is drawn, so the
// snippet, icon and position go nowhere.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    String title;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions position(LatLng position) {
        return this;
    }
}
