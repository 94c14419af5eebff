/*
 * Shows best-card details for one NearbyVenue and loads a header image for it. newInstance puts
 * the venue in the arguments bundle under "venue", and setScrollableContentView reads it back,
 * fills the header and builds the NearbyDetailsPresenter. Between onStart and onStop the presenter
 * is attached and asked for the venue image, which it delivers back through setHeaderImage. The
 * toolbar menu either opens the venue's Foursquare page or starts the problem report, which sends
 * the venue as JSON.
 */
package by.solledex.core.bestcard.details.nearby;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import by.solledex.core.R;
import by.solledex.core.bestcard.details.BestCardDetailsFrag;
import by.solledex.core.bestcard.nearby.NearbyVenue;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.desk_reporting.ReportBestCardDetailFrag;
import by.solledex.core.other.Log;
import by.solledex.core.other.Util;
import by.solledex.core.reporting.ScreenReporter;

import org.json.JSONException;

public class NearbyDetailsFrag extends BestCardDetailsFrag {
    private static final String TAG = NearbyDetailsFrag.class.getSimpleName();
    /**
     * One shared mapper serializes the venue for the problem report.
     */
    private static final NearbyVenue.Mapper VENUE_MAPPER = new NearbyVenue.Mapper();

    private NearbyVenue venue;
    private NearbyDetailsPresenter presenter;

    public static NearbyDetailsFrag newInstance(NearbyVenue venue) {
        Bundle args = new Bundle();
        args.putParcelable("venue", venue);
        NearbyDetailsFrag fragment = new NearbyDetailsFrag();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object getDetailObject() {
        return venue;
    }

    @Override
    public void setScrollableContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.setScrollableContentView(inflater, parent, savedInstanceState);
        ScreenReporter.reportScreen("Best_Card_Merchant");
        venue = getArguments().getParcelable("venue");

        setHeaderTitle(venue.getName());
        setHeaderSubtitle(venue.getAddress());
        setCategoryIndicator(venue.getCategoryImageUrl());
        // onStart uses both presenter and venue, and both are assigned in this method.
        presenter = new NearbyDetailsPresenter(new VenueDetailsModel(WallabyApi.getApi()));
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.attach(this);
        // The image request starts again on every onStart, so coming back to this screen repeats
        // the lookup.
        presenter.getVenueImage(venue);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the attach call in onStart.
        presenter.detach();
    }

    @Override
    public void configureMenu() {
        setMenu(R.menu.detail_nearby);
        setMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.view_foursquare) {
                    String venueUrl = "https://foursquare.com/v/" + venue.getId();
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(venueUrl));
                    startActivity(intent);
                } else {
                    // Every menu item other than view_foursquare leads to the problem report, and
                    // the click is always reported as handled.
                    reportRecommendationProblem();
                }
                return true;
            }
        });
    }

    @Override
    public void reportRecommendationProblem() {
        super.reportRecommendationProblem();
        try {
            getNavigator().navigateTo(ReportBestCardDetailFrag.newInstance(
                    ReportBestCardDetailFrag.ReportType.NEARBY, getSelectedRecipeName(), VENUE_MAPPER.toJson(venue), getRankedCards()));
        } catch (JSONException e) {
            // A failed JSON mapping is only logged, and the report screen is not opened.
            Log.e(TAG, Util.getStackTrace(e));
        }
    }
}
