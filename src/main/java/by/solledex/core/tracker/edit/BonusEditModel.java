/*
 * Makes the server changes for the single Bonus given at construction. Delete sends a DELETE that
 * names the bonus link by its customer-offer-bonus id. Update compares the new values with the
 * stored ones and returns at once when nothing changed. Otherwise it deletes the bonus and then
 * posts a new one with the same customer offer and bonus type but the new values. After each
 * completed request the API cache is cleared before the caller's callback runs.
 */
package by.solledex.core.tracker.edit;

import by.solledex.core.Callback;
import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.internet.Internet;
import by.solledex.core.tracker.Bonus;
import by.solledex.core.tracker.BonusOffer;

public class BonusEditModel {

    private WallabyApi api;
    private Bonus bonus;

    public BonusEditModel(WallabyApi api, Bonus bonus) {
        this.api = api;
        this.bonus = bonus;
    }

    public void updateBonus(final int amount, final int spend, final int duration, final long startTime, final Callback<Void> callback) {
        final BonusOffer bonusOffer = bonus.getBonusOffer();
        // Example: if the bonus has amount 500, spend 3000, 90 days and the same start time, the
        // callback runs at once on the caller's thread and no request is made. Changing only the
        // duration to 120 takes the delete-then-post path.
        if (bonusOffer.getAmount() == amount && bonusOffer.getSpend() == spend && bonusOffer.getDurationDays() == duration && bonus.getStartTime() == startTime) {
            callback.onCompleted(null);
            return;
        }

        // Editing is done by deleting the bonus and adding it again with the new values
        deleteBonus(new Callback<Void>() {
            @Override
            public void onCompleted(Void nothing) {
                // The POST is only built inside the delete's callback, so the new bonus is sent
                // only after the delete has reported completion.
                Endpoint endpoint = EndpointDefs.CUSTOMER_BONUS();
                endpoint.setRequestMethod(Internet.REQ_METHOD.POST);
                endpoint.setExpectedStatus(Internet.STATUS.NO_CONTENT);
                endpoint.addJsonContent("customerCcOfferId", bonus.getCustomerOfferId());
                // Takes the type id from the existing offer, so the re-added bonus keeps its
                // original type instead of the fixed value the add screen uses.
                endpoint.addJsonContent("ccOfferBonusTypeId", bonusOffer.getTypeId());
                endpoint.addJsonContent("amount", amount);
                endpoint.addJsonContent("spend", spend);
                endpoint.addJsonContent("durationDays", duration);
                endpoint.addJsonContent("startTime", startTime);

                api.getFromInternet(endpoint, new Runnable() {
                    @Override
                    public void run() {
                        api.clearCache();
                        callback.onCompleted(null);
                    }
                });
            }
        });
    }

    public void deleteBonus(final Callback<Void> callback) {
        Endpoint endpoint = EndpointDefs.CUSTOMER_BONUS();
        endpoint.setRequestMethod(Internet.REQ_METHOD.DELETE);
        endpoint.setExpectedStatus(Internet.STATUS.NO_CONTENT);
        // The DELETE names the bonus link record in its JSON body instead of in the URL.
        endpoint.addJsonContent("customerCcOfferToCcOfferBonusId", bonus.getCustomerOfferBonusId());

        api.getFromInternet(endpoint, new Runnable() {
            @Override
            public void run() {
                // Clearing the cache here also covers the delete step of an update, before the
                // POST is built.
                api.clearCache();
                callback.onCompleted(null);
            }
        });
    }
}
