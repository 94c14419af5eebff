/*
 * Looks up the header image URL for a venue. The VENUE_IMAGES endpoint for the venue id is read
 * from the cache or database first, and the network is used only when nothing is stored. The
 * callback fires only when a URL can be cut out of the stored string; otherwise nothing is
 * reported back.
 */
package by.solledex.core.bestcard.details.nearby;

import by.solledex.core.Callback;
import by.solledex.core.bestcard.nearby.NearbyVenue;
import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.other.Log;
import by.solledex.core.other.Util;

public class VenueDetailsModel {
    private static final String TAG = VenueDetailsModel.class.getSimpleName();
    private WallabyApi api;

    public VenueDetailsModel(WallabyApi api) {
        this.api = api;
    }

    public void getVenueImage(final NearbyVenue venue, final Callback<String> callback) {
        final Endpoint endpoint = EndpointDefs.VENUE_IMAGES();
        endpoint.setUrlFields(venue.getId());

        final String value = api.getStringFromCacheOrDB(endpoint);
        if (value == null) {
            // After the download, the Runnable re-enters this method, so stored and freshly
            // downloaded values go through the same parsing path.
            api.getFromInternet(endpoint, new Runnable() {
                @Override
                public void run() {
                    // Return data from cache
                    getVenueImage(venue, callback);
                }
            });
        } else {
            try {
                // Check if valid url
                if (value.contains("https")) {
                    String temp = value.substring(value.indexOf("https"), value.indexOf("],"));
                    callback.onCompleted(temp);
                }
            } catch (Exception e) {
                Log.e(TAG, Util.getStackTrace(e));
            }
        }
    }
}
