/*
 * Adds a card to the wallet by one of two paths, chosen by login state. Logged-in users get a POST
 * of the card id to the customer-cards endpoint. Logged-out users get the id saved locally in
 * OnboardingCardStore. Both paths report through CardDetailsCallback, and the local path completes
 * at once and never calls onFailure.
 */
package by.solledex.core.wallet_onboarding.carddetails;

import by.solledex.core.account.auth.AuthStore;
import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.internet.Callback;
import by.solledex.core.internet.Internet;
import by.solledex.core.searchcards.CardV4;
import by.solledex.core.wallet_onboarding.OnboardingCardStore;

public class CardDetailsModel {

    private OnboardingCardStore cardStore;

    public CardDetailsModel(OnboardingCardStore cardStore) {
        this.cardStore = cardStore;
    }

    public void addCard(final CardV4 card, final CardDetailsCallback callback) {
        if (AuthStore.getInstance().isLoggedIn()) {
            Endpoint addCardEndpoint = EndpointDefs.CUSTOMER_CARDS_V4();
            addCardEndpoint.addParameter("card_id", card.getId());
            addCardEndpoint.setRequestMethod(Internet.REQ_METHOD.POST);
            addCardEndpoint.setSaveTo(WallabyApi.SAVE_TO.INTERNET);

            WallabyApi api = WallabyApi.getApi();
            // The API cache is cleared before the POST, and the CUSTOMER_CARDS entry is forgotten
            // after a success. A later card fetch is therefore not served the list from before the
            // add.
            api.clearCache();
            api.getArgsFromInternet(addCardEndpoint, new Callback() {
                @Override
                public void done(boolean success) {
                    if (success){
                        WallabyApi.getApi().forget(EndpointDefs.CUSTOMER_CARDS());
                        callback.onComplete();
                    }else{
                        callback.onFailure();
                    }
                }
            });
        } else {
            // Logged-out users keep their cards locally until they sign in
            cardStore.addCard(card.getId());
            callback.onComplete();
        }
    }

    /**
     * onFailure is reached only on the logged-in path, when the request reports no success.
     */
    public interface CardDetailsCallback {
        void onComplete();
        void onFailure();
    }
}
