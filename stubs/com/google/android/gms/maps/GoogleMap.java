// Stand-in for Google Play Services GoogleMap: draws nothing, keeps its markers.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private final List<Marker> markers = new ArrayList<>();

    GoogleMap() {
    }

    public void clear() {
        markers.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** Nothing is drawn, so the camera has nowhere to move. */
    public void moveCamera(CameraUpdate update) {
    }

    /** The markers now on the map. */
    public List<Marker> getMarkers() {
        // Only in this stub, not Play Services' GoogleMap; returns a copy.
        return new ArrayList<>(markers);
    }
}
