/*
 * Loads the wallet cards for CustCardsListFrag from CustomerCardsV1Model and reports changes to
 * their order. Each fetch result reaches the view through enqueueViewOperation: a card list is
 * shown in normal mode, and no cards gives the empty mode. The plain fetch starts in loading mode,
 * while a refresh clears the model's cache first and ends the pull-to-refresh in both outcomes.
 */
package by.solledex.core.wallet.cards.cardslist;

import by.solledex.core.BasePresenter;
import by.solledex.core.ViewMode;
import by.solledex.core.wallet.cards.CustomerCardV1;
import by.solledex.core.wallet.cards.CustomerCardsV1Model;

import java.util.List;

public class CustCardsListPresenter extends BasePresenter<CustCardsListFrag> {

    private CustomerCardsV1Model model;

    public CustCardsListPresenter(CustomerCardsV1Model customerCardModel) {
        this.model = customerCardModel;
    }

    public void fetchCards() {
        // The view is used at once, so attach must come first, as onStart does.
        view.setViewMode(ViewMode.LOADING);
        model.fetchCustomerCards(new CustomerCardsV1Model.CardCallback() {
            @Override
            public void onCompleted(final List<CustomerCardV1> customerCards) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showCards(customerCards);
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

    public void refreshCards() {
        // The model's cache is cleared before fetching, unlike in fetchCards.
        model.clearCache();

        model.fetchCustomerCards(new CustomerCardsV1Model.CardCallback() {
            @Override
            public void onCompleted(final List<CustomerCardV1> customerCards) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showCards(customerCards);
                        // Normal mode is set here too, because a refresh can start from the empty
                        // mode.
                        view.setViewMode(ViewMode.NORMAL);
                        view.refreshCompleted();
                    }
                });
            }

            @Override
            public void onNoCardsAvailable() {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.refreshCompleted();
                        view.setViewMode(ViewMode.EMPTY);
                    }
                });
            }
        });

    }

    public void reportNewCardOrder(List<CustomerCardV1> reorderedCardsList) {

        // No callback is passed, so nothing reaches the view after the order is reported.
        model.reportNewCustomerCardOrder(reorderedCardsList, null);
    }
}
