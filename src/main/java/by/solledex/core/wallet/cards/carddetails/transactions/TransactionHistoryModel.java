/*
 * Produces the history list for one card. It asks TransactionsModel for all of the customer's
 * transactions, keeps only those whose provider account id matches the card's, and hands them back
 * with date headers added. A refresh first makes the api forget the customer transactions
 * endpoint, then runs the same fetch.
 */
package by.solledex.core.wallet.cards.carddetails.transactions;

import by.solledex.core.Callback;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.transactions.Transaction;
import by.solledex.core.transactions.TransactionsModel;
import by.solledex.core.wallet.cards.CustomerCardDetails;

import java.util.Iterator;
import java.util.List;

/**
 * Model for a list of past transactions
 */

public class TransactionHistoryModel {

    private WallabyApi api;
    private TransactionsModel transactionsModel;
    private CustomerCardDetails customerCardDetails;

    public TransactionHistoryModel(WallabyApi api, TransactionsModel transactionsModel, CustomerCardDetails customerCardDetails) {

        this.api = api;
        this.transactionsModel = transactionsModel;
        this.customerCardDetails = customerCardDetails;
    }

    public void getTransactionHistory(final Callback<List<Object>> callback) {

        transactionsModel.getTransactions(new Callback<List<Transaction>>() {
            @Override
            public void onCompleted(List<Transaction> transactions) {
                // Entries are removed from the received list in place through the iterator, so
                // that list must allow removal.
                Iterator<Transaction> it = transactions.iterator();
                while (it.hasNext()) {
                    Transaction t = it.next();
                    if (t.getProviderAccountId() != customerCardDetails.getProviderAccountId()) {
                        it.remove();
                    }
                }

                // The callback gets a List<Object>, the shape the adapter's setData takes.
                callback.onCompleted(transactionsModel.addTransactionDateHeaders(transactions));
            }
        });

    }

    public void refreshTransactionHistory(final Callback<List<Object>> callback) {
        api.forget(EndpointDefs.CUSTOMER_TRANSACTIONS());
        getTransactionHistory(callback);
    }
}
