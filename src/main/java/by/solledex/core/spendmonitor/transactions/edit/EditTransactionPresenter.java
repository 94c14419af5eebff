/*
 * Connects EditTransactionFrag to EditTransactionModel. Each action puts the view into loading
 * mode and calls the model, and the result is posted back to the view through the base presenter's
 * enqueueViewOperation rather than touching the view from the model callback.
 */
package by.solledex.core.spendmonitor.transactions.edit;

import by.solledex.core.BasePresenter;
import by.solledex.core.Callback;
import by.solledex.core.ViewMode;
import by.solledex.core.transactions.Transaction;

/**
 * Edit details for a transaction.
 */
public class EditTransactionPresenter extends BasePresenter<EditTransactionFrag> {
    private EditTransactionModel model;

    public EditTransactionPresenter(EditTransactionModel model) {
        this.model = model;
    }

    /**
     * Loading mode is cleared only inside the queued operation, after the details have been shown.
     */
    public void getTransactionDetails(long transactionProviderAccountId) {
        view.setViewMode(ViewMode.LOADING);

        model.getTransactionDetails(transactionProviderAccountId, new Callback<Transaction>() {
            @Override
            public void onCompleted(final Transaction transaction) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showTransactionDetails(transaction);
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }
        });
    }

    /**
     * Normal mode is not restored here; merchantUpdated navigates away instead.
     */
    public void updateMerchant(Transaction transaction, String newMerchant) {
        view.setViewMode(ViewMode.LOADING);

        model.updateMerchant(transaction, newMerchant, new Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.merchantUpdated();
                    }
                });
            }
        });
    }

    /**
     * The view is told right after the model call returns and is called directly, not through the
     * queue, with no result awaited.
     */
    public void removeTransaction(Transaction transaction) {
        model.removeTransaction(transaction);
        view.transactionRemoved();
    }
}
