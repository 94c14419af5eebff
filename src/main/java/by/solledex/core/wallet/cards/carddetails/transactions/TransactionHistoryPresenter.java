/*
 * Connects TransactionHistoryFrag to TransactionHistoryModel. It asks the model for the card's
 * list and passes each result to the view through enqueueViewOperation, rather than touching the
 * view inside the model callback. The first load shows a loading state and returns to normal when
 * data arrives; a refresh leaves the view mode alone and ends the pull-to-refresh instead.
 */
package by.solledex.core.wallet.cards.carddetails.transactions;

import by.solledex.core.BasePresenter;
import by.solledex.core.Callback;
import by.solledex.core.ViewMode;

import java.util.List;

/**
 * Presenter backing TransactionHistoryFrag
 */

public class TransactionHistoryPresenter extends BasePresenter<TransactionHistoryFrag> {

    private TransactionHistoryModel model;

    public TransactionHistoryPresenter(TransactionHistoryModel model) {
        this.model = model;
    }

    public void getTransactionHistory() {
        // The view is used at once, so attach must already have been called, as the fragment does
        // in onStart.
        view.setViewMode(ViewMode.LOADING);
        model.getTransactionHistory(new Callback<List<Object>>() {
            @Override
            public void onCompleted(final List<Object> data) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showTransactions(data);
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }
        });
    }

    public void refreshTransactionHistory() {
        model.refreshTransactionHistory(new Callback<List<Object>>() {
            @Override
            public void onCompleted(final List<Object> data) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showTransactions(data);
                        view.refreshCompleted();
                    }
                });
            }
        });
    }

}
