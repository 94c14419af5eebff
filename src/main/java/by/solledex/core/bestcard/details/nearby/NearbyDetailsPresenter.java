/*
 * Fetches a venue's header image URL through VenueDetailsModel and hands it to the attached
 * NearbyDetailsFrag. The model callback does not touch the view directly. It wraps the
 * setHeaderImage call in a Runnable passed to enqueueViewOperation from BasePresenter.
 */
package by.solledex.core.bestcard.details.nearby;

import by.solledex.core.BasePresenter;
import by.solledex.core.Callback;
import by.solledex.core.bestcard.nearby.NearbyVenue;

public class NearbyDetailsPresenter extends BasePresenter<NearbyDetailsFrag> {
    private VenueDetailsModel model;

    public NearbyDetailsPresenter(VenueDetailsModel model) {
        this.model = model;
    }

    public void getVenueImage(NearbyVenue venue) {
        model.getVenueImage(venue, new Callback<String>() {
            @Override
            public void onCompleted(final String imageUrl) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.setHeaderImage(imageUrl, false);
                    }
                });
            }
        });
    }
}
