/*
 * Sits between SelectBonusCardFrag and SelectBonusCardModel. Each request first puts the view into
 * LOADING mode and then asks the model. The result is handed to enqueueViewOperation from
 * BasePresenter rather than applied to the view inside the model callback. Both public methods
 * touch the view before the request starts, so attach must already have been called.
 */
package by.solledex.core.tracker.select;

import by.solledex.core.BasePresenter;
import by.solledex.core.Callback;
import by.solledex.core.ViewMode;
import by.solledex.core.wallet.cards.CustomerCardDetails;
import by.solledex.core.wallet.cards.CustomerCardV1;

import java.util.List;

public class SelectBonusCardPresenter extends BasePresenter<SelectBonusCardFrag> {

    private SelectBonusCardModel model;

    public SelectBonusCardPresenter(SelectBonusCardModel model) {
        this.model = model;
    }

    public void getCustomerCards() {
        view.setViewMode(ViewMode.LOADING);
        model.getCustomerCards(new Callback<List<CustomerCardV1>>() {
            @Override
            public void onCompleted(final List<CustomerCardV1> customerCards) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showCustomerCards(customerCards);
                        // The list is installed before leaving LOADING, so NORMAL mode already
                        // shows the cards.
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }
        });
    }

    /**
     * Reached from a tap relayed by SelectBonusCardFrag.onCustomerCardClick; the details result
     * leads on to BonusOffersFrag.
     */
    public void getCustomerCardDetails(final CustomerCardV1 customerCard) {
        view.setViewMode(ViewMode.LOADING);
        model.getCustomerCardDetails(customerCard, new Callback<CustomerCardDetails>() {
            @Override
            public void onCompleted(final CustomerCardDetails customerCardDetails) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showBonusOffers(customerCardDetails);
                    }
                });
            }
        });
    }
}
