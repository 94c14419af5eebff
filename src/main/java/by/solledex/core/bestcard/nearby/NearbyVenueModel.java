/*
 * Fetches venues near a point or matching the user's current search, then prepares them for
 * display on a map. getVenues builds a POST request to the venues "search" endpoint from the query
 * and the shared VenueSearchModel state, and sends it through WallabyApi. On success,
 * parseVenueData maps the response into NearbyVenue objects, sorts each venue's cards by rank, and
 * works out a centre point and bounds that hold every venue before calling back. A failed request
 * and an empty result both end in noVenues.
 */
package by.solledex.core.bestcard.nearby;

import by.solledex.core.bestcard.nearby.search.VenueSearchModel;
import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.internet.Callback;
import by.solledex.core.internet.DataResolver;
import by.solledex.core.internet.Internet;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class NearbyVenueModel {

    private static final NearbyVenue.Mapper MAPPER = new NearbyVenue.Mapper();
    /**
     * Supplies the search text, category, place and display label; it is read when the request is
     * built and again when the response arrives.
     */
    private VenueSearchModel searchModel;

    public NearbyVenueModel(VenueSearchModel searchModel) {
        this.searchModel = searchModel;
    }

    /**
     * Retrieve a list of venues based on location and set by the {@link VenueSearchModel}.
     *
     * @param venueQuery  object containing info necessary to perform query
     * @param callback callback executed when results are returned (or failed to be fetched)
     */
    public void getVenues(NearbyVenueSearchQuery venueQuery, final NearbyVenueCallback callback) {
        final Endpoint endpoint = EndpointDefs.VENUES();
        endpoint.setRequestMethod(Internet.REQ_METHOD.POST);
        endpoint.setUrlFields("search");

        String search = searchModel.getSearchItem();
        // Search text is sent only when useSearch is set and the text differs from the default;
        // getSearchItem must not return null, or equals throws.
        if (venueQuery.useSearch && !search.equals(searchModel.getDefaultSearch())) {
            String categoryId = searchModel.getCategoryId();
            // A selected category takes precedence over free text: it is sent as a one-element
            // "categoryIds" array and "q" is left out.
            if (categoryId != null) {
                JSONArray categoryIds = new JSONArray();
                categoryIds.put(categoryId);
                endpoint.addJsonContent("categoryIds", categoryIds);
            }  else {
                endpoint.addJsonContent("q", search);
            }
        }

        String searchLocation = searchModel.getLocationItem();
        // A named place replaces coordinates, so venueQuery.location must be non-null whenever
        // useSearch is false or the place is still the default.
        if (venueQuery.useSearch && !searchLocation.equals(searchModel.getDefaultLocation())) {
            endpoint.addJsonContent("near", searchLocation);
        } else {
            endpoint.addJsonContent("lat", venueQuery.location.latitude);
            endpoint.addJsonContent("lng", venueQuery.location.longitude);
        }

        endpoint.addJsonContent("m", 1000);
        // The limit goes out as given; it is not range-checked here.
        endpoint.addJsonContent("limit", venueQuery.limit);

        WallabyApi.getApi().getArgsFromInternet(endpoint, new Callback() {
            @Override
            public void done(boolean success) {
                super.done(success);
                if (success) {
                    // The response is read back from the same endpoint object that was sent, which
                    // is why it is final and captured by this callback.
                    parseVenueData(endpoint, callback);
                } else {
                    callback.noVenues();
                }
            }
        });
    }

    private void parseVenueData(Endpoint endpoint, final NearbyVenueCallback callback) {
        DataResolver.getListData(endpoint, new DataResolver.DataCallback<List<NearbyVenue>>() {
            @Override
            public void onComplete(List<NearbyVenue> venues) {
                // An empty result is reported the same way as a failed request.
                if (venues.isEmpty()) {
                    callback.noVenues();
                } else {
                    // The centre is the plain mean of the coordinates: venues at (10, 20) and (12,
                    // 24) give a centre of (11, 22).
                    double latAverage = 0;
                    double lngAverage = 0;
                    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                    for (NearbyVenue venue : venues) {
                        LatLng location = venue.getLocation();
                        latAverage = latAverage + location.latitude;
                        lngAverage = lngAverage + location.longitude;
                        // The builder always holds at least one point when build() runs, because
                        // the empty case returned earlier, and LatLngBounds.Builder.build throws
                        // with no points.
                        boundsBuilder.include(location);

                        //sort the ranked cards
                        Collections.sort(venue.getRankedCards());
                    }

                    latAverage = latAverage / venues.size();
                    lngAverage = lngAverage / venues.size();
                    LatLng centerPosition = new LatLng(latAverage, lngAverage);

                    // The label is read when the response arrives, so it reflects any search
                    // change made while the request was in flight.
                    String query = searchModel.getSearchQueryDisplay();
                    MapData mapData = new MapData(query, centerPosition, boundsBuilder.build());
                    callback.onCompleted(venues, mapData);
                }
            }
        }, MAPPER);
    }

    /**
     * onCompleted always receives a non-empty list together with its map summary.
     */
    public interface NearbyVenueCallback {
        void onCompleted(List<NearbyVenue> venues, MapData mapData);

        void noVenues();
    }
}
