/*
 * Sits between BonusAddFrag and BonusAddModel: it puts the view into loading mode, asks the model
 * for data or a save, and hands each result back to the view through enqueueViewOperation.
 */
package by.solledex.core.tracker.add;

import by.solledex.core.BasePresenter;
import by.solledex.core.Callback;
import by.solledex.core.ViewMode;
import by.solledex.core.tracker.BonusOffer;
import by.solledex.core.wallet.cards.CustomerCardDetails;

import java.util.List;

public class BonusAddPresenter extends BasePresenter<BonusAddFrag> {
    private BonusAddModel model;

    public BonusAddPresenter(BonusAddModel model) {
        this.model = model;
    }

    public void getBonusOffers(CustomerCardDetails customerCardDetails) {
        // Called on view directly, so the fragment must be attached first, as its onStart does.
        view.setViewMode(ViewMode.LOADING);

        model.getBonusOffers(customerCardDetails, new Callback<List<BonusOffer>>() {
            @Override
            public void onCompleted(final List<BonusOffer> bonuses) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the offers before switching back to NORMAL, so the list is in
                        // place when loading ends.
                        view.showBonusOffers(bonuses);
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }
        });
    }

    public void addBonusOffer(final BonusOffer bonusOffer, final CustomerCardDetails customerCardDetails, final long startTime) {
        // The loading switch is queued too, so both it and the model call run only through the
        // view queue.
        enqueueViewOperation(new Runnable() {
            @Override
            public void run() {
                view.setViewMode(ViewMode.LOADING);
                model.addBonusOffer(bonusOffer, customerCardDetails, startTime, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void data) {
                        enqueueViewOperation(new Runnable() {
                            @Override
                            public void run() {
                                // No NORMAL mode is set here; the view's bonusOfferAdded navigates
                                // away instead.
                                view.bonusOfferAdded();
                            }
                        });
                    }
                });
            }
        });
    }
}
