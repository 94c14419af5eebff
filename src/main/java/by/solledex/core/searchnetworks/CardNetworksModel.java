/*
 * Fetches the card network list and sorts it into display order before passing it to a
 * CardNetworksCallback. A request failure is passed on as onFailure.
 */
package by.solledex.core.searchnetworks;

import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.internet.DataResolver;

import java.util.Collections;
import java.util.List;

public class CardNetworksModel {

    private static final CardNetwork.Mapper MAPPER = new CardNetwork.Mapper();

    private WallabyApi api;

    public CardNetworksModel(WallabyApi api) {
        this.api = api;
    }

    public void getCardNetworks(final CardNetworksCallback callback) {


        Endpoint endpoint = EndpointDefs.CARD_NETWORK_LIST();
        DataResolver.getListData(endpoint, new DataResolver.DataCallback<List<CardNetwork>>() {
            @Override
            public void onComplete(final List<CardNetwork> cardNetworks) {
                // Sorts the received list in place using CardNetwork.compareTo, so networks with
                // ids 1 to 5 come out in the order 4, 3, 1, 2, 5.
                Collections.sort(cardNetworks);

                callback.onCompleted(cardNetworks);
            }
        }, new DataResolver.FailureCallback() {
            @Override
            public void onFailure() {
                callback.onFailure();
            }
        }, MAPPER);
    }

    public interface CardNetworksCallback {
        void onCompleted(List<CardNetwork> cardNetworkList);
        void onFailure();
    }


}
