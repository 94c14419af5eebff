/*
 * Runs card searches against the cards endpoint and hands the results to a CardCallback. Each of
 * the three query methods builds an endpoint with a 100-item limit plus one filter, and
 * aggregateDataResolverSearch then makes the request. For a logged-in user, a second request
 * fetches the user's wallet cards after the card list arrives, so both lists reach the callback
 * together. For anyone else, the wallet list is always null.
 */
package by.solledex.core.searchcards;

import by.solledex.core.account.auth.AuthStore;
import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.internet.DataResolver;
import by.solledex.core.searchnetworks.CardNetwork;
import by.solledex.core.wallet.banks.Bank;
import by.solledex.core.wallet.cards.CustomerCardV1;

import java.util.List;

public class CardsV4Model {

    private static final CardV4.Mapper CARDV4_MAPPER = new CardV4.Mapper();
    private static final CustomerCardV1.Mapper CUSTOMER_CARD_V1_MAPPER = new CustomerCardV1.Mapper();

    private WallabyApi api;

    public CardsV4Model(WallabyApi api) {
        this.api = api;
    }

    public void getCardsByNetwork(CardNetwork network, final CardCallback callback) {
        Endpoint endpoint = EndpointDefs.CARDS_V4();
        endpoint.addParameter("limit","100");
        endpoint.addParameter("network_id", String.valueOf(network.getCcNetworkId()));
        aggregateDataResolverSearch(endpoint, callback);
    }

    public void getCardsBySearchTerm(final String cardSearchFilter, final CardCallback callback) {
        Endpoint endpoint = EndpointDefs.CARDS_V4();
        endpoint.addParameter("limit","100");
        endpoint.addParameter("q", cardSearchFilter);
        aggregateDataResolverSearch(endpoint, callback);
    }

    public void getCardsByBank(Bank bank, final CardCallback callback) {
        Endpoint endpoint = EndpointDefs.CARDS_V4();
        endpoint.addParameter("limit", "100");
        endpoint.addParameter("bank_id",bank.getId());
        aggregateDataResolverSearch(endpoint, callback);
    }

    public void aggregateDataResolverSearch(Endpoint endpoint, final CardCallback callback) {

        // The wallet request starts only inside the card list's success handler. The two requests
        // therefore run one after the other, and a card list failure skips the wallet request
        // entirely.
        if (AuthStore.getInstance().isLoggedIn()) {
            DataResolver.getListData(endpoint, new DataResolver.DataCallback<List<CardV4>>() {
                @Override
                public void onComplete(final List<CardV4> filteredCardsList) {

                    DataResolver.getListData(EndpointDefs.CUSTOMER_CARDS(), new DataResolver.DataCallback<List<CustomerCardV1>>() {
                        @Override
                        public void onComplete(List<CustomerCardV1> walletCards) {
                            callback.onCompleted(filteredCardsList, walletCards);
                        }
                    }, new DataResolver.FailureCallback() {
                        @Override
                        public void onFailure() {
                            // A wallet failure is not treated as a search failure: the cards found
                            // are still delivered, with null in place of the wallet list.
                            callback.onCompleted(filteredCardsList, null);
                        }
                    }, CardsV4Model.CUSTOMER_CARD_V1_MAPPER);
                }
            }, new DataResolver.FailureCallback() {

                @Override
                public void onFailure() {
                    // Only a failure of the card list itself reaches onFailure.
                    callback.onFailure();
                }
            }, CardsV4Model.CARDV4_MAPPER);
        } else {
            DataResolver.getListData(endpoint, new DataResolver.DataCallback<List<CardV4>>() {
                @Override
                public void onComplete(final List<CardV4> filteredCardsList) {
                    callback.onCompleted(filteredCardsList, null);
                }
            }, new DataResolver.FailureCallback() {
                @Override
                public void onFailure() {
                    callback.onFailure();
                }
            }, CardsV4Model.CARDV4_MAPPER);
        }
    }

    /**
     * Gets either onCompleted with the card list and a wallet list that may be null, or onFailure.
     * Callers must handle a null customerCards.
     */
    public interface CardCallback {
        void onCompleted(List<CardV4> cardsList, List<CustomerCardV1> customerCards);
        void onFailure();
    }

}
