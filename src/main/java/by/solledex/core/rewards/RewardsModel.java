/*
 * Fetches rewards data through DataResolver in two steps: fetchCustomerCardDetails loads all
 * customer cards and hands back only the linked ones, and fetchCardRewardsDetails then loads one
 * card's details and wraps them in a CardRewardDetail. Both report through a Callback given by the
 * caller, which the presenter uses to drive the view.
 */
package by.solledex.core.rewards;

import by.solledex.core.Callback;
import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.internet.DataResolver;
import by.solledex.core.internet.Internet;
import by.solledex.core.wallet.cards.CustomerCardV1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

class RewardsModel {
    private static final CustomerCardV1.Mapper CARD_MAPPER = new CustomerCardV1.Mapper();
    private WallabyApi api;
    /**
     * The same list object is cleared and refilled on each card fetch and handed to the callback,
     * so a list received earlier changes when the next fetch completes.
     */
    private List<CustomerCardV1> linkedCards = new ArrayList<>();

    public RewardsModel(WallabyApi api) {
        this.api = api;
    }

    public void fetchCustomerCardDetails(final RewardsCallback listener, final Callback<List<CustomerCardV1>> callback) {
        DataResolver.getListData(EndpointDefs.CUSTOMER_CARDS(), new DataResolver.DataCallback<List<CustomerCardV1>>() {
            @Override
            public void onComplete(List<CustomerCardV1> cards) {
                linkedCards.clear();
                //Separate cards that are not linked.
                for (int i = 0; i < cards.size(); i++) {

                    CustomerCardV1 card = cards.get(i);
                    // A card counts as linked only when its provider account id is positive; zero
                    // or negative ids are dropped.
                    if (card.getProviderAccountId() > 0) {
                        linkedCards.add(card);
                    }
                }

                // Both branches hand back the same list; the non-empty one is first sorted by
                // CustomerCardV1's natural ordering, which sets the order in which the presenter
                // requests details.
                if (linkedCards.isEmpty()) {
                    //No linked cards. Just show the empty view.
                    callback.onCompleted(linkedCards);
                } else {
                    //Sort the cards and move onto the next step.
                    Collections.sort(linkedCards);
                    callback.onCompleted(linkedCards);
                }

            }
        }, CARD_MAPPER);
    }

    /**
     * Asks for one card's details with a POST and builds the result from the first element of the
     * response. An empty response list is reported with onFailure.
     */
    public void fetchCardRewardsDetails(long cardId, final RewardsCallback listener, final Callback<CardRewardDetail> cardRewardDetailCallback) {
        Endpoint cardDetailEP = EndpointDefs.CUSTOMER_CARD();
        cardDetailEP.setUrlFields(cardId);
        cardDetailEP.setRequestMethod(Internet.REQ_METHOD.POST);
        DataResolver.getListData(cardDetailEP, new DataResolver.DataCallback<List<JSONObject>>() {
            @Override
            public void onComplete(List<JSONObject> data) {
                if (data.isEmpty()) {
                    cardRewardDetailCallback.onFailure();
                    return;
                }
                CardRewardDetail cardRewardMetrics = new CardRewardDetail(data.get(0));
                cardRewardDetailCallback.onCompleted(cardRewardMetrics);
            }
        });
    }

    /**
     * Implemented by RewardsFrag; the presenter calls these methods on its view to show the empty
     * layout or add one card's summary.
     */
    public interface RewardsCallback {
        public void onNoLinkedCardsAvailable();

        public void onCardRewardDetailsFetched(CardRewardDetail cardRewardDetail);
    }

}
