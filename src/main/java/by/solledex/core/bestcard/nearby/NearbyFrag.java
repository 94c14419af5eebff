/*
 * Shows venues around the user both as a list and as markers on a Google map, with
 * swipe-to-refresh. setContentView wires up the views and builds the presenter over a
 * NearbyVenueModel and a VenueSearchModel. onStart attaches the presenter and adds the map
 * fragment once. When the map is ready, the last known location is used, or the fragment registers
 * for location updates; either path asks NearbyPresenter for venues. The presenter then calls back
 * into updateSearchQuery, showVenues, showNoResults, updateCameraPosition and refreshCompleted,
 * and onStop unregisters from location updates and detaches the presenter.
 */
package by.solledex.core.bestcard.nearby;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import by.solledex.core.BaseApp;
import by.solledex.core.BaseFrag;
import by.solledex.core.R;
import by.solledex.core.UserPermission;
import by.solledex.core.ViewMode;
import by.solledex.core.bestcard.details.nearby.NearbyDetailsFrag;
import by.solledex.core.bestcard.nearby.search.VenueSearchModel;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.location.UserLocationManager;
import by.solledex.core.other.Log;
import by.solledex.core.other.Util;
import by.solledex.core.reporting.LocalyticsReporting;
import by.solledex.core.ui.SpacingItemDecoration;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

public class NearbyFrag extends BaseFrag
        implements OnMapReadyCallback, UserLocationManager.OnLocationChangeListener,
        SwipeRefreshLayout.OnRefreshListener, NearbyAdapter.OnVenueClickListener {
    private static final String TAG = NearbyFrag.class.getSimpleName();

    private TextView searchQuery;
    private View foursquare;
    private TextView noResults;
    private View mapContainer;

    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    private UserLocationManager locationManager;
    private NearbyPresenter presenter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_nearby, parent);
        allowToolbarUpdates(false);
        setSimpleEmptyText(getString(R.string.no_location_service_message));

        // Set up swipe refresh layout
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.nearby_swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.app_color);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Setup recycler view
        recyclerView = (RecyclerView) rootView.findViewById(R.id.nearby_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new SpacingItemDecoration(getContext(), 16));

        // Setup top bar
        searchQuery = (TextView) rootView.findViewById(R.id.nearby_search_query);
        foursquare = rootView.findViewById(R.id.nearby_foursquare);
        noResults = (TextView) rootView.findViewById(R.id.nearby_no_results);

        // Get user location manager
        mapContainer = rootView.findViewById(R.id.nearby_map_container);
        locationManager = BaseApp.getInstance().getLocationManager();

        // Create search model and pass in external search parameters (default search location and category)
        String defaultSearch = getString(R.string.nearby_search_all_categories);
        String defaultLocation = getString(R.string.nearby_search_current_location);
        VenueSearchModel searchModel = new VenueSearchModel(WallabyApi.getApi(), defaultSearch, defaultLocation);
        NearbyVenueModel model = new NearbyVenueModel(searchModel);
        presenter = new NearbyPresenter(model);
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.attach(this);
        // LOADING stays on until the presenter sets NORMAL or a missing permission sets EMPTY.
        setViewMode(ViewMode.LOADING);

        // The map fragment is kept across stop and start, so it is created and committed only the
        // first time, and later starts reuse it.
        if (mapFragment == null) {
            try {
                mapFragment = SupportMapFragment.newInstance();
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.nearby_map_container, mapFragment).commit();
                initializeMapView();
            } catch (Exception e) {
                // If creating or committing the map fragment throws, the error is only logged and
                // the view stays in LOADING.
                Log.e(TAG, Util.getStackTrace(e));
            }
        } else {
            initializeMapView();
        }
    }

    private void initializeMapView() {
        // Load map
        if (UserPermission.COARSE_LOCATION.isGranted(getActivity())) {
            // Without coarse location permission no map is requested, and the empty view shows the
            // no_location_service_message text set in setContentView.
            mapFragment.getMapAsync(this);
        } else {
            setViewMode(ViewMode.EMPTY);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Needed because getVenues may have registered this fragment for updates when no last
        // location was known.
        locationManager.unregister(this);
        presenter.detach();
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        getVenues();
    }

    public void showVenues(List<NearbyVenue> venues) {
        // The old markers and adapter are replaced for every result set, so repeated searches or
        // refreshes do not stack markers.
        googleMap.clear();
        noResults.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(new NearbyAdapter(getContext(), venues, this));

        // Mark venues on map
        for (NearbyVenue venue : venues) {
            googleMap.addMarker(new MarkerOptions()
                    .title(venue.getName())
                    .snippet(venue.getAddress())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker))
                    .position(venue.getLocation()));
        }
    }

    public void showNoResults() {
        // The list is hidden with the swipe layout; showVenues makes it visible again.
        noResults.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setVisibility(View.GONE);
    }

    public void updateSearchQuery(String searchQueryText) {
        searchQuery.setText(searchQueryText);
    }

    @Override
    public void onLocationChange(@NonNull LatLng location) {
        // Each location update starts a new venue search, and the fragment stays registered until
        // onStop.
        presenter.getVenues(location);
    }

    @Override
    public void onVenueClick(NearbyVenue venue) {
        LocalyticsReporting.reportBestCardNearby("merchant_details");
        getNavigator().navigateTo(NearbyDetailsFrag.newInstance(venue), true);
    }

    private void getVenues() {
        LatLng lastLocation = locationManager.getLastLocation();
        // A known last location is used at once. Otherwise the search waits for the first
        // onLocationChange.
        if (lastLocation != null) {
            presenter.getVenues(lastLocation);
        } else {
            locationManager.register(this);
        }
    }

    public void updateCameraPosition(final LatLngBounds bounds) {
        // Moving the camera to bounds with padding needs the map view to have a size. A
        // zero-height container therefore defers the move to the next pre-draw.
        if (mapContainer.getHeight() == 0) {
            // Wait for the first draw, the container has no height before it
            final ViewTreeObserver observer = mapContainer.getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing the listener first limits the move to a single call, and returning
                    // true lets that draw go ahead.
                    observer.removeOnPreDrawListener(this);
                    moveCamera(bounds);
                    return true;
                }
            });
        } else {
            moveCamera(bounds);
        }
    }

    @Override
    public void onRefresh() {
        // A refresh reuses the last known location instead of waiting for an update and, unlike
        // getVenues, leaves the view mode untouched.
        presenter.refreshVenues(locationManager.getLastLocation());
    }

    public void refreshCompleted() {
        // Stops the spinner that the swipe gesture started.
        swipeRefreshLayout.setRefreshing(false);
    }

    private void moveCamera(LatLngBounds bounds) {
        try {
            // 100 is the padding in pixels around the bounds. An IllegalStateException, which
            // newLatLngBounds can cause before the map is laid out, is logged and the camera stays
            // where it was.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        } catch (IllegalStateException e) {
            Log.e(TAG, Util.getStackTrace(e));
        }
    }
}
