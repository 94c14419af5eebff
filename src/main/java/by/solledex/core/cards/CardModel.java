/*
 * Fetches customer cards and single card details from remote endpoints through DataResolver, turns
 * each JSON item into a model with the matching mapper, and hands the result to the caller's
 * callback.
 */
package by.solledex.core.cards;

import by.solledex.core.Callback;
import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.internet.DataResolver;

import java.util.List;

public class CardModel {

    private static final CustomerCard.Mapper CUSTOMER_CARD_MAPPER = new CustomerCard.Mapper();

    private static final Card.Mapper CARD_MAPPER = new Card.Mapper();

    public void getCustomerCards(final Callback<List<CustomerCard>> callback) {
        DataResolver.getListData(EndpointDefs.CUSTOMER_CARDS_V4(), new DataResolver.DataCallback<List<CustomerCard>>() {
            @Override
            public void onComplete(List<CustomerCard> customerCards) {
                callback.onCompleted(customerCards);
            }
        }, CUSTOMER_CARD_MAPPER);
    }

    public void getCard(String cardId, final Callback<Card> callback) {
        Endpoint endpoint = EndpointDefs.CARDS_V4();
        // The card id is sent as the "id" parameter, yet the endpoint still answers with a list.
        endpoint.addParameter("id", cardId);

        DataResolver.getListData(endpoint, new DataResolver.DataCallback<List<Card>>() {
            @Override
            public void onComplete(List<Card> cards) {
                // When the list is empty the callback is not invoked at all, so callers cannot
                // rely on it to learn that the request finished.
                if (!cards.isEmpty()) {
                    callback.onCompleted(cards.get(0)); // the response is a list; only its first card is used
                }
            }
        }, CARD_MAPPER);
    }
}
