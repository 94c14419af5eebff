/*
 * Loads the spend-monitor transactions in two asynchronous steps: it first asks CustomerBankModel
 * whether any bank is connected, and only then fetches from TransactionsModel. The fetched list is
 * filtered in place, optionally narrowed to missed rewards, and reported through one of the three
 * SpendMonitorTransactionsCallback methods.
 */
package by.solledex.core.spendmonitor.transactions;

import by.solledex.core.Callback;
import by.solledex.core.transactions.Transaction;
import by.solledex.core.transactions.TransactionsModel;
import by.solledex.core.wallet.banks.CustomerBankModel;

import java.util.Iterator;
import java.util.List;

public class SpendMonitorTransactionsModel {

    private TransactionsModel transactionsModel;
    private CustomerBankModel customerBankModel;

    public SpendMonitorTransactionsModel(TransactionsModel transactionsModel, CustomerBankModel customerBankModel) {
        this.transactionsModel = transactionsModel;
        this.customerBankModel = customerBankModel;
    }

    public void getTransactions(final boolean missedRewardsOnly, final SpendMonitorTransactionsCallback callback) {

        customerBankModel.hasConnectedBanks(new Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean connected) {

                // Without a connected bank, no transaction request is made at all.
                if (!connected) {
                    callback.banksNotConnected();
                } else {

                    transactionsModel.getTransactions(new Callback<List<Transaction>>() {
                        @Override
                        public void onCompleted(List<Transaction> transactions) {

                            // Drop transactions with status 2 and those with a positive amount
                            Iterator<Transaction> transactionIterator = transactions.iterator();
                            while (transactionIterator.hasNext()) {
                                Transaction transaction = transactionIterator.next();
                                if (transaction.getStatus() == 2
                                        || transaction.getAmount() > 0) {
                                    // Iterator.remove edits the list delivered by
                                    // TransactionsModel in place, so that list must support
                                    // removal.
                                    transactionIterator.remove();
                                }
                            }

                            // The missed-rewards filter runs before the emptiness check, so a
                            // filter that removes every row also ends in noTransactions.
                            if (missedRewardsOnly) {
                                filterMissedRewards(transactions);
                            }

                            if (transactions.isEmpty()) {
                                callback.noTransactions();
                            } else {

                                // Headers are added only after all filtering and only to a
                                // non-empty list; the result is the mixed List<Object> the adapter
                                // expects.
                                callback.onCompleted(transactionsModel.addTransactionDateHeaders(transactions));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Keeps only transactions whose earned reward is below the optimal one; e.g. earned 2 with
     * optimal 3 stays, while earned 3 with optimal 3 is removed.
     */
    private void filterMissedRewards(List<Transaction> transactions) {

        Iterator<Transaction> transactionIterator = transactions.iterator();
        while (transactionIterator.hasNext()) {

            Transaction transaction = transactionIterator.next();

            if (transaction.getRewardEarned() >= transaction.getOptimalRewardEarned()) {
                transactionIterator.remove();
            }
        }
    }

    /**
     * Each fetch ends in one of these three calls.
     */
    public interface SpendMonitorTransactionsCallback {
        void onCompleted(List<Object> transactions);

        void noTransactions();

        void banksNotConnected();
    }
}
