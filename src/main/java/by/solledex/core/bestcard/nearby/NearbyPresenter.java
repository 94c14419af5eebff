/*
 * Runs nearby venue searches for NearbyFrag and applies the results to it through
 * enqueueViewOperation. getVenues serves the first load and ends by setting the view mode to
 * NORMAL. refreshVenues serves swipe-to-refresh; it stops the refresh spinner instead and leaves
 * the search query text as it was. Both build the same NearbyVenueSearchQuery from the given
 * location, and both show the no-results state when the model reports no venues.
 */
package by.solledex.core.bestcard.nearby;

import by.solledex.core.BasePresenter;
import by.solledex.core.ViewMode;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class NearbyPresenter extends BasePresenter<NearbyFrag> {
    private NearbyVenueModel model;

    public NearbyPresenter(NearbyVenueModel model) {
        this.model = model;
    }

    public void getVenues(LatLng location) {
        model.getVenues(new NearbyVenueSearchQuery(location, true, 30), new NearbyVenueModel.NearbyVenueCallback() {
            @Override
            public void onCompleted(final List<NearbyVenue> venues, final MapData mapData) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        // The search text, list and camera are updated before NORMAL is set, so
                        // the loading view gives way to filled content.
                        view.updateSearchQuery(mapData.query);
                        view.showVenues(venues);
                        view.updateCameraPosition(mapData.bounds);
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }

            @Override
            public void noVenues() {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showNoResults();
                        // NORMAL is set here too, so an empty result also ends the loading state
                        // and shows the no-results text.
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }
        });
    }

    public void refreshVenues(LatLng location) {
        model.getVenues(new NearbyVenueSearchQuery(location, true, 30), new NearbyVenueModel.NearbyVenueCallback() {
            @Override
            public void onCompleted(final List<NearbyVenue> venues, final MapData mapData) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        // Here the camera moves before the list is replaced, the reverse of
                        // getVenues. The order does not matter because showVenues clears markers
                        // but does not move the camera.
                        view.updateCameraPosition(mapData.bounds);
                        view.showVenues(venues);
                        view.refreshCompleted();
                    }
                });
            }

            @Override
            public void noVenues() {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showNoResults();
                        // The spinner is stopped in both outcomes, so a refresh with no venues
                        // does not leave it running.
                        view.refreshCompleted();
                    }
                });
            }
        });
    }
}
