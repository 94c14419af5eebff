/*
 * Runs the link request for `LinkCardDetailsFrag`. `linkCard` first puts the view into loading
 * mode, then asks `LinkCardModel` to link the card, bank and account. When the model's callback
 * completes, it queues `linkCompleted` through `enqueueViewOperation` rather than calling the view
 * directly.
 */
package by.solledex.core.wallet.banks.link.details;

import by.solledex.core.BasePresenter;
import by.solledex.core.Callback;
import by.solledex.core.ViewMode;
import by.solledex.core.searchcards.CardV4;
import by.solledex.core.wallet.banks.CustomerBank;
import by.solledex.core.wallet.banks.CustomerBankAccount;
import by.solledex.core.wallet.banks.link.LinkCardModel;

public class LinkCardDetailsPresenter extends BasePresenter<LinkCardDetailsFrag> {

    private LinkCardModel model;

    public LinkCardDetailsPresenter(LinkCardModel model) {
        this.model = model;
    }

    public void linkCard(CardV4 card, CustomerBank customerBank, CustomerBankAccount account) {
        // This uses `view` directly, so `linkCard` must be called only while a view is attached,
        // between `attach` and `detach`.
        view.setViewMode(ViewMode.LOADING);
        model.linkCard(card, customerBank, account, new Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                // The completion goes to `BasePresenter`'s `enqueueViewOperation` as a `Runnable`,
                // which then calls `view.linkCompleted()`.
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.linkCompleted();
                    }
                });
            }
        });
    }

}
