/*
 * Home-screen widget that lists venues near the user. `setContentView` wires a venue search model
 * into a `NearbyWidgetPresenter` once. On each start the widget picks one of three paths: show the
 * empty state when location is unsupported, query right away with the last known location, or show
 * loading and wait for one location update. Results come back through `showVenues`, and taps on
 * "view more" or on a venue are reported and then navigated away from.
 */
package by.solledex.core.bestcard.nearby.widget;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import by.solledex.core.BaseActivity;
import by.solledex.core.BaseApp;
import by.solledex.core.R;
import by.solledex.core.ViewMode;
import by.solledex.core.bestcard.BestCardFrag;
import by.solledex.core.bestcard.details.nearby.NearbyDetailsFrag;
import by.solledex.core.bestcard.nearby.NearbyAdapter;
import by.solledex.core.bestcard.nearby.NearbyVenue;
import by.solledex.core.bestcard.nearby.NearbyVenueModel;
import by.solledex.core.bestcard.nearby.search.VenueSearchModel;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.home.WidgetListFrag;
import by.solledex.core.location.UserLocationManager;
import by.solledex.core.reporting.LocalyticsReporting;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class NearbyWidgetFrag extends WidgetListFrag implements UserLocationManager.OnLocationChangeListener,
        NearbyAdapter.OnVenueClickListener {
    private NearbyWidgetPresenter presenter;
    private UserLocationManager locationProvider;

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setContentView(inflater, container, savedInstanceState);
        setTitle(getString(R.string.nearby_caps));
        setButtonActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalyticsReporting.reportHome("widget_nearby_view_more");
                getNavigator().navigateTo(BestCardFrag.create(BestCardFrag.NEARBY), true);
            }
        });
        setSimpleEmptyText(getString(R.string.no_location_service_message));
        // The location manager is app-wide; this fragment registers as a listener only while it
        // waits for a first fix.
        locationProvider = BaseApp.getInstance().getLocationManager();
        String defaultSearch = getString(R.string.nearby_search_all_categories);
        String defaultLocation = getString(R.string.nearby_search_current_location);
        VenueSearchModel venueSearchModel = new VenueSearchModel(WallabyApi.getApi(), defaultSearch, defaultLocation);
        NearbyVenueModel model = new NearbyVenueModel(venueSearchModel);
        presenter = new NearbyWidgetPresenter(model);
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.attach(this);
        // The cast requires the host activity to be a `BaseActivity`.
        if (!locationProvider.isLocationSupported((BaseActivity) getActivity())) {
            setViewMode(ViewMode.EMPTY);
        } else {
            LatLng lastLocation = locationProvider.getLastLocation();
            if (lastLocation != null) {
                // Returning here skips registration, so a known location yields exactly one query
                // and no location updates.
                presenter.getVenues(lastLocation);
                return;
            }
            // No known location yet; wait for the first update
            setViewMode(ViewMode.LOADING);
            locationProvider.register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs on every stop, including when the listener was already removed in
        // `onLocationChange` or was never registered.
        locationProvider.unregister(this);
        presenter.detach();
    }

    public void showVenues(List<NearbyVenue> venues) {
        // A new adapter is built per result, replacing whatever list was shown before.
        recyclerView.setAdapter(new NearbyAdapter(getContext(), venues, this));
    }

    @Override
    public void onLocationChange(@NonNull LatLng latLng) {
        // Unregistering before querying makes the widget act on only the first update, so a start
        // produces at most one update-driven query.
        locationProvider.unregister(this);
        presenter.getVenues(latLng);
    }

    @Override
    public void onVenueClick(NearbyVenue venue) {
        LocalyticsReporting.reportHome("widget_nearby_merchant");
        getNavigator().navigateTo(NearbyDetailsFrag.newInstance(venue), true);
    }
}
