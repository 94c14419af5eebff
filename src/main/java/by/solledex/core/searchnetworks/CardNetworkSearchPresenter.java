/*
 * Loads card networks from the model and drives the screen's view modes. The screen shows loading
 * while the request runs, then normal with the list shown, or empty on failure.
 */
package by.solledex.core.searchnetworks;

import by.solledex.core.BasePresenter;
import by.solledex.core.ViewMode;

import java.util.List;

public class CardNetworkSearchPresenter extends BasePresenter<CardNetworkSearchFrag> {

    private CardNetworksModel model;

    public CardNetworkSearchPresenter(CardNetworksModel model) {
        this.model = model;
    }

    public void getCardNetworks() {

        // This call is made directly rather than queued, so a view must already be attached.
        view.setViewMode(ViewMode.LOADING);

        model.getCardNetworks(new CardNetworksModel.CardNetworksCallback() {
            @Override
            public void onCompleted(final List<CardNetwork> cardNetworkList) {

                // Model results go through enqueueViewOperation instead of calling the view
                // directly from the callback.
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showNetworks(cardNetworkList);
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }

            @Override
            public void onFailure() {

                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.setViewMode(ViewMode.EMPTY);
                    }
                });
            }
        });
    }


}
