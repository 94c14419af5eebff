/*
 * Links the widget model to TransactionsWidgetFrag. It first shows the loading mode, then maps
 * each model outcome to a view update queued with enqueueViewOperation.
 */
package by.solledex.core.transactions.widget;

import by.solledex.core.BasePresenter;
import by.solledex.core.ViewMode;
import by.solledex.core.transactions.Transaction;

import java.util.List;

/**
 * Fetch and pass transactions to be displayed by view
 */

public class TransactionsWidgetPresenter extends BasePresenter<TransactionsWidgetFrag> {

    private TransactionsWidgetModel model;

    public TransactionsWidgetPresenter(TransactionsWidgetModel model) {
        this.model = model;
    }

    public void getTransactions() {
        // Set before the request so the widget shows loading until one of the three outcomes below
        // replaces it.
        view.setViewMode(ViewMode.LOADING);

        model.getTransactions(new TransactionsWidgetModel.TransactionsCallback() {
            @Override
            public void onCompleted(final List<Transaction> transactions) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showTransactions(transactions);
                        // Content is placed first and the mode is switched afterwards, the same
                        // order that every outcome follows.
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });

            }

            @Override
            public void noTransactions() {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showNoTransactions();
                        // Both empty cases share the EMPTY mode and differ only in the text and
                        // button set by the view method called just before it.
                        view.setViewMode(ViewMode.EMPTY);
                    }
                });
            }

            @Override
            public void noConnectedBanks() {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showBanksNotConnected();
                        view.setViewMode(ViewMode.EMPTY);
                    }
                });
            }
        });
    }
}
