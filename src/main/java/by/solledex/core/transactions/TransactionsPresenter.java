/*
 * Drives the full transaction list screen. Each request asks TransactionsModel for transactions
 * with date headers, and the result reaches the attached TransactionsFrag through
 * enqueueViewOperation instead of being applied inside the model callback.
 */
package by.solledex.core.transactions;

import by.solledex.core.BasePresenter;
import by.solledex.core.Callback;
import by.solledex.core.ViewMode;

import java.util.List;

/**
 * Class that interacts with model and view to provide transaction list
 */

public class TransactionsPresenter extends BasePresenter<TransactionsFrag> {

    private TransactionsModel model;

    public TransactionsPresenter(TransactionsModel model) {
        this.model = model;
    }

    /**
     * Interacts with model and passes transactions list to view.
     */
    public void getTransactions() {
        // The loading state is set before the request starts, because the result only arrives
        // later through the model callback.
        view.setViewMode(ViewMode.LOADING);
        model.getTransactionsWithDateHeaders(new Callback<List<Object>>() {
            @Override
            public void onCompleted(final List<Object> data) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showTransactions(data);
                    }
                });

            }
        });
    }

    public void refreshTransactions() {
        // The model first drops its cached transactions endpoint, so this fetches again instead of
        // reusing cached data. The view gets the new list first and is only then told that the
        // refresh finished.
        model.refreshTransactions(new Callback<List<Object>>() {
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
