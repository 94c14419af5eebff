/*
 * Fetches the backend's data for a Foursquare venue through the VENUES endpoint, with the venue id
 * placed in the URL. It then hands the caller the first NearbyVenue in the response, with its
 * ranked cards sorted in place. The callback runs only when the response has a venue and that
 * venue has at least one ranked card. A failure while setting up the request is logged and
 * produces no callback.
 */
package by.solledex.core.ambientalerts;

import by.solledex.core.Callback;
import by.solledex.core.bestcard.nearby.NearbyVenue;
import by.solledex.core.bestcard.nearby.RankedCard;
import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.internet.DataResolver;
import by.solledex.core.other.Log;
import by.solledex.core.other.Util;

import com.foursquare.api.types.Venue;

import java.util.Collections;
import java.util.List;

public class AmbientAlertsModel {
	private static final String TAG = AmbientAlertsModel.class.getSimpleName();
	private static final NearbyVenue.Mapper VENUE_MAPPER = new NearbyVenue.Mapper();

	public void getNearbyVenue(Venue venue, final Callback<NearbyVenue> callback) {
		try {
			Endpoint endpoint = EndpointDefs.VENUES();
			endpoint.setUrlFields(venue.getId());
			DataResolver.getListData(endpoint, new DataResolver.DataCallback<List<NearbyVenue>>() {
				@Override
				public void onComplete(List<NearbyVenue> data) {
					// An empty response list means the venue is unknown; no callback is made.
					if (data.isEmpty()) {
						return;
					}
					NearbyVenue nearbyVenue = data.get(0);
					List<RankedCard> rankedCards = nearbyVenue.getRankedCards();
					// A venue with no ranked cards also produces no callback.
					if (!rankedCards.isEmpty()) {
						// The sort uses RankedCard's natural ordering and changes the list inside
						// nearbyVenue, which is why callers can read get(0) as the first card in
						// that order.
						Collections.sort(rankedCards);
						callback.onCompleted(nearbyVenue);
					}
				}
			}, VENUE_MAPPER);
		} catch (Exception e) {
			// Only the exception's stack trace is logged; the callback is not invoked in this
			// case.
			Log.e(TAG, Util.getStackTrace(e));
		}
	}
}
