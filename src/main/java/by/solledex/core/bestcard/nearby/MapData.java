/*
 * Plain holder for the search text shown above the nearby list plus the map center and bounds.
 * NearbyPresenter reads query and bounds from it.
 */
package by.solledex.core.bestcard.nearby;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class MapData {
    public String query;
    public LatLng centerPosition;
    public LatLngBounds bounds;

    public MapData(String query, LatLng centerPosition, LatLngBounds bounds) {
        this.query = query;
        this.centerPosition = centerPosition;
        this.bounds = bounds;
    }
}
