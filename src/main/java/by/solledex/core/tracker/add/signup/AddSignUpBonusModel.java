/*
 * Sends a new sign-up bonus for a card to the server as a POST to the customer bonus endpoint,
 * with the card's id and the bonus values as JSON fields. An analytics event is reported before
 * the request starts. When the request's completion runnable runs, the API cache is cleared and
 * the callback is told with a null result.
 */
package by.solledex.core.tracker.add.signup;

import by.solledex.core.Callback;
import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.internet.Internet;
import by.solledex.core.reporting.LocalyticsReporting;
import by.solledex.core.wallet.cards.CustomerCardDetails;

public class AddSignUpBonusModel {
    private WallabyApi api;
    
    public AddSignUpBonusModel(WallabyApi api) {
        this.api = api;
    }

    public void addSignUpBonus(NewSignUpBonus newSignUpBonus, final CustomerCardDetails customerCardDetails, final Callback<Void> callback){
        // Reported before the request is sent, so the event is logged whether or not the request
        // completes.
        LocalyticsReporting.reportTrackerBonusNew(customerCardDetails.getOfferId());
        Endpoint endpoint = EndpointDefs.CUSTOMER_BONUS();
        endpoint.setRequestMethod(Internet.REQ_METHOD.POST);
        endpoint.setExpectedStatus(Internet.STATUS.NO_CONTENT);

        endpoint.addJsonContent("customerCcOfferId", customerCardDetails.getId());
        endpoint.addJsonContent("ccOfferBonusTypeId", 1); // 1 = sign up bonus
        endpoint.addJsonContent("amount", newSignUpBonus.getAmount());
        endpoint.addJsonContent("spend", newSignUpBonus.getSpend());
        endpoint.addJsonContent("durationDays", newSignUpBonus.getDuration());
        endpoint.addJsonContent("startTime", newSignUpBonus.getStartTime());

        api.getFromInternet(endpoint, new Runnable() {
            @Override
            public void run() {
                // The cache is cleared before the callback, so whatever the callback triggers does
                // not read cached data from before the add.
                api.clearCache();
                callback.onCompleted(null);
            }
        });
    }
}
