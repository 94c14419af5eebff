/*
 * Wraps CustomerCardsV1Model in the two calls the select-card presenter needs, adapting its
 * callbacks to the shared Callback type.
 */
package by.solledex.core.tracker.select;

import by.solledex.core.Callback;
import by.solledex.core.wallet.cards.CustomerCardDetails;
import by.solledex.core.wallet.cards.CustomerCardV1;
import by.solledex.core.wallet.cards.CustomerCardsV1Model;

import java.util.Collections;
import java.util.List;

public class SelectBonusCardModel {

    private CustomerCardsV1Model customerCardsV1Model;

    public SelectBonusCardModel(CustomerCardsV1Model customerCardsV1Model) {
        this.customerCardsV1Model = customerCardsV1Model;
    }

    public void getCustomerCards(final Callback<List<CustomerCardV1>> callback) {
        customerCardsV1Model.fetchCustomerCards(new CustomerCardsV1Model.CardCallback() {
            @Override public void onCompleted(List<CustomerCardV1> cards) {
                callback.onCompleted(cards);
            }

            // Having no cards is reported as an empty list, so the caller has a single result path
            // and SelectBonusCardAdapter then shows only its header row.
            @Override public void onNoCardsAvailable() {
                callback.onCompleted(Collections.<CustomerCardV1>emptyList());
            }
        });
    }

    public void getCustomerCardDetails(CustomerCardV1 customerCard, final Callback<CustomerCardDetails> callback) {
        // Only the card id goes to the lookup; the returned details reach the caller unchanged.
        customerCardsV1Model.getCustomerCardDetails(customerCard.getId(), new Callback<CustomerCardDetails>() {
            @Override
            public void onCompleted(CustomerCardDetails customerCardDetails) {
                callback.onCompleted(customerCardDetails);
            }
        });
    }
}
