/*
 * Turns a location into a nearby venue query on `NearbyVenueModel` and relays the asynchronous
 * outcome to the attached widget fragment. The fragment's view mode moves to loading, then to
 * normal with the list, or to empty when no venues come back.
 */
package by.solledex.core.bestcard.nearby.widget;

import by.solledex.core.BasePresenter;
import by.solledex.core.ViewMode;
import by.solledex.core.bestcard.nearby.MapData;
import by.solledex.core.bestcard.nearby.NearbyVenue;
import by.solledex.core.bestcard.nearby.NearbyVenueModel;
import by.solledex.core.bestcard.nearby.NearbyVenueSearchQuery;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class NearbyWidgetPresenter extends BasePresenter<NearbyWidgetFrag> {
    private NearbyVenueModel model;

    public NearbyWidgetPresenter(NearbyVenueModel model) {
        this.model = model;
    }

    public void getVenues(LatLng latLng) {
        // Uses `view` directly, so this must only be called between `attach` and `detach`, as both
        // fragment callers do.
        view.setViewMode(ViewMode.LOADING);
        model.getVenues(new NearbyVenueSearchQuery(latLng, false, 3), new NearbyVenueModel.NearbyVenueCallback() {
            @Override
            public void onCompleted(final List<NearbyVenue> venues, MapData mapData) {
                // The callback runs later, possibly after `onStop` has detached the view, so the
                // view update is handed to `enqueueViewOperation` instead of being applied here.
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        // The list is filled before switching to `NORMAL`, so it is populated when
                        // it becomes visible; `mapData` is not used by the widget.
                        view.showVenues(venues);
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }

            @Override
            public void noVenues() {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.setViewMode(ViewMode.EMPTY);
                    }
                });
            }
        });
    }
}
