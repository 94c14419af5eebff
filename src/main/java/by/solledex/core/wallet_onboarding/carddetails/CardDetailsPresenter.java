/*
 * Runs the add-to-wallet action for CardDetailsFrag. It puts the view in LOADING and asks the
 * model to add the card. On success it hands the card to onCardAdded; on failure it returns the
 * view to NORMAL so the button can be used again. Both results reach the view through
 * enqueueViewOperation.
 */
package by.solledex.core.wallet_onboarding.carddetails;

import by.solledex.core.BasePresenter;
import by.solledex.core.ViewMode;
import by.solledex.core.searchcards.CardV4;

public class CardDetailsPresenter extends BasePresenter<CardDetailsFrag> {
    private CardDetailsModel model;

    public CardDetailsPresenter(CardDetailsModel model) {
        this.model = model;
    }

    public void addCardToWallet(final CardV4 card) {
        // Uses view directly, so this is valid only while attached, between the fragment's onStart
        // and onStop.
        view.setViewMode(ViewMode.LOADING);
        model.addCard(card, new CardDetailsModel.CardDetailsCallback() {
            @Override
            public void onComplete() {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.onCardAdded(card);
                    }
                });
            }

            @Override
            public void onFailure() {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }
        });
    }
}
