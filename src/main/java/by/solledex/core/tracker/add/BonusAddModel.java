/*
 * Fetches the bonus offers for a card and posts a new customer bonus. Each method reports back
 * through a Callback from the network handler's completion; getBonusOffers filters the list before
 * handing it on, and addBonusOffer clears the api cache before completing.
 */
package by.solledex.core.tracker.add;

import by.solledex.core.Callback;
import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.internet.DataResolver;
import by.solledex.core.internet.Internet;
import by.solledex.core.reporting.LocalyticsReporting;
import by.solledex.core.tracker.BonusOffer;
import by.solledex.core.wallet.cards.CustomerCardDetails;

import java.util.Iterator;
import java.util.List;

public class BonusAddModel {
    /**
     * One mapper shared by every model, passed to DataResolver to turn the response into
     * BonusOffer objects.
     */
    private static BonusOffer.Mapper BONUS_OFFER_MAPPER = new BonusOffer.Mapper();

    private WallabyApi api;

    public BonusAddModel(WallabyApi api) {
        this.api = api;
    }

    public void getBonusOffers(final CustomerCardDetails customerCardDetails, final Callback<List<BonusOffer>> callback) {
        DataResolver.getListData(EndpointDefs.CUSTOMER_BONUSES_LIST(), new DataResolver.DataCallback<List<BonusOffer>>() {
            @Override
            public void onComplete(List<BonusOffer> bonusOffers) {
                // Filters in place with the iterator's remove, which avoids a
                // ConcurrentModificationException; with the card's offer id 7 and offers 7, 3, 7,
                // two remain.
                Iterator<BonusOffer> it = bonusOffers.iterator();
                while (it.hasNext()) {
                    if (it.next().getOfferId() != customerCardDetails.getOfferId()) {
                        it.remove();
                    }
                }

                callback.onCompleted(bonusOffers);
            }
        }, BONUS_OFFER_MAPPER);
    }

    public void addBonusOffer(BonusOffer bonusOffer, CustomerCardDetails customerCardDetails, long startTime, final Callback<Void> callback) {
        // Reported before the request is sent, so the event is logged whatever the request's
        // outcome.
        LocalyticsReporting.reportTrackerBonusNew(customerCardDetails.getOfferId());

        Endpoint endpoint = EndpointDefs.CUSTOMER_BONUS();
        endpoint.setRequestMethod(Internet.REQ_METHOD.POST);
        // A POST expecting 204 No Content; the body carries the card's id, the chosen bonus id and
        // the start time in epoch milliseconds.
        endpoint.setExpectedStatus(Internet.STATUS.NO_CONTENT);

        endpoint.addJsonContent("customerCcOfferId", customerCardDetails.getId());
        endpoint.addJsonContent("ccOfferBonusId", bonusOffer.getId());
        endpoint.addJsonContent("startTime", startTime);

        api.getFromInternet(endpoint, new Runnable() {
            @Override
            public void run() {
                // Only after clearCache does the callback fire, so the caller's next step runs
                // with the cache already cleared.
                api.clearCache();
                callback.onCompleted(null);
            }
        });
    }
}
