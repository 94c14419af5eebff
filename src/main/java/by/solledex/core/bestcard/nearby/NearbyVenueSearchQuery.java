/*
 * Mutable set of inputs that getVenues reads: centre point, whether search settings apply, and
 * result limit.
 */
package by.solledex.core.bestcard.nearby;

import com.google.android.gms.maps.model.LatLng;

public final class NearbyVenueSearchQuery {

    public LatLng location;

    public boolean useSearch;

    public int limit;

    public NearbyVenueSearchQuery(LatLng location, boolean useSearch, int limit) {
        this.location = location;
        this.useSearch = useSearch;
        this.limit = limit;
    }
}
