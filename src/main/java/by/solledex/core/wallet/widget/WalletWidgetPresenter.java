/*
 * Loads customer cards for the wallet widget and sets its view mode: LOADING before the fetch,
 * then NORMAL with at most three cards, or EMPTY when the model reports none. Both model callbacks
 * hand their view updates to enqueueViewOperation instead of calling the view from inside the
 * callback.
 */
package by.solledex.core.wallet.widget;

import by.solledex.core.BasePresenter;
import by.solledex.core.ViewMode;
import by.solledex.core.other.Util;
import by.solledex.core.wallet.cards.CustomerCardV1;
import by.solledex.core.wallet.cards.CustomerCardsV1Model;

import java.util.List;

public class WalletWidgetPresenter extends BasePresenter<WalletWidgetFrag> {
    private CustomerCardsV1Model model;

    public WalletWidgetPresenter(CustomerCardsV1Model model) {
        this.model = model;
    }

    public void getCards(){
        // Uses view directly, so getCards is valid only after attach, as WalletWidgetFrag.onStart
        // calls it.
        view.setViewMode(ViewMode.LOADING);
        model.fetchCustomerCards(new CustomerCardsV1Model.CardCallback() {
            @Override
            public void onCompleted(final List<CustomerCardV1> cards) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        // The widget shows at most three cards
                        view.showCards(Util.trim(cards, 3));
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }

            @Override
            public void onNoCardsAvailable() {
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
