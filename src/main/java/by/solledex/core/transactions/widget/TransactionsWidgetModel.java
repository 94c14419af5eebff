/*
 * Decides what the transactions widget should show. It first asks CustomerBankModel whether any
 * bank is connected and fetches transactions only if one is. The result is reported as one of
 * three outcomes through TransactionsCallback.
 */
package by.solledex.core.transactions.widget;

import by.solledex.core.Callback;
import by.solledex.core.other.Util;
import by.solledex.core.transactions.Transaction;
import by.solledex.core.transactions.TransactionsModel;
import by.solledex.core.wallet.banks.CustomerBankModel;

import java.util.List;

/**
 * Class to check for connected banks and fetch recent transactions
 */

public class TransactionsWidgetModel {

    private CustomerBankModel customerBankModel;
    private TransactionsModel transactionsModel;

    public TransactionsWidgetModel(CustomerBankModel customerBankModel, TransactionsModel transactionsModel) {
        this.customerBankModel = customerBankModel;
        this.transactionsModel = transactionsModel;
    }

    /**
     * One method is called per result: onCompleted for a non-empty list, noTransactions for an
     * empty one, and noConnectedBanks when no bank is linked.
     */
    public interface TransactionsCallback {
        void onCompleted(List<Transaction> transactions);
        void noTransactions();
        void noConnectedBanks();
    }

    /**
     * Checks for connected banks and, if any, fetches the list of transactions
     *
     * @param callback callback
     */
    public void getTransactions(final TransactionsCallback callback) {
        customerBankModel.hasConnectedBanks(new Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean hasConnectedBanks) {
                // The Boolean is unboxed here, so the bank check must report a non-null value.
                if (hasConnectedBanks) {
                    transactionsModel.getTransactions(new Callback<List<Transaction>>() {
                        @Override
                        public void onCompleted(List<Transaction> transactions) {
                            // TransactionsModel has already filtered the list, so empty means
                            // there are no carded, non-removed transactions, not necessarily no
                            // account activity.
                            if (transactions.isEmpty()) {
                                callback.noTransactions();
                            } else {
                                callback.onCompleted(Util.trim(transactions,3));
                            }
                        }
                    });
                } else {
                    callback.noConnectedBanks();
                }
            }
        });
    }
}
