/*
 * Fetches one transaction with its card and best card attached, saves a merchant rename and passes
 * removal on to the removal model. getTransactionDetails chains two asynchronous calls: first the
 * transaction list for the id, then the customer's cards, which are matched onto the first
 * transaction before the callback fires. updateMerchant sends a request only when the name
 * changed. After the request completes, it asks the api to forget the cached transaction endpoints
 * and then calls back.
 */
package by.solledex.core.spendmonitor.transactions.edit;

import by.solledex.core.Callback;
import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.internet.DataResolver;
import by.solledex.core.reporting.LocalyticsReporting;
import by.solledex.core.transactions.RemoveTransactionModel;
import by.solledex.core.transactions.Transaction;
import by.solledex.core.wallet.cards.CustomerCardV1;
import by.solledex.core.wallet.cards.CustomerCardsV1Model;

import java.util.List;

/**
 * Edit transaction screen data source.
 */
public class EditTransactionModel {
    private static final Transaction.Mapper TRANSACTION_MAPPER = new Transaction.Mapper();

    private WallabyApi api;
    private CustomerCardsV1Model customerCardsModel;
    private RemoveTransactionModel removeTransactionModel;

    public EditTransactionModel(WallabyApi api, RemoveTransactionModel removeTransactionModel, CustomerCardsV1Model customerCardsModel) {
        this.api = api;
        this.removeTransactionModel = removeTransactionModel;
        this.customerCardsModel = customerCardsModel;
    }

    /**
     * Only the first element of the returned list is used, so the endpoint must return at least
     * one transaction. If the card fetch reports no cards, the transaction is returned with no
     * card or best card set.
     */
    public void getTransactionDetails(long transactionProviderAccountId, final Callback<Transaction> callback) {
        Endpoint endpoint = EndpointDefs.CUSTOMER_TRANSACTIONS(transactionProviderAccountId);

        DataResolver.getListData(endpoint, new DataResolver.DataCallback<List<Transaction>>() {
            @Override
            public void onComplete(final List<Transaction> transactions) {
                customerCardsModel.fetchCustomerCards(new CustomerCardsV1Model.CardCallback() {
                    @Override
                    public void onCompleted(List<CustomerCardV1> cards) {
                        Transaction transaction = transactions.get(0);

                        // Each card is checked against both the account id and the best-card offer
                        // id, so one card can become both the used card and the best card; when
                        // several cards match, the last one wins.
                        for (CustomerCardV1 card : cards) {
                            if (transaction.getProviderAccountId() == card.getProviderAccountId()) {
                                transaction.setCard(card);
                            }

                            if (transaction.getBestCardOfferId() == card.getOfferId()) {
                                transaction.setBestCard(card);
                            }
                        }

                        callback.onCompleted(transaction);
                    }

                    @Override
                    public void onNoCardsAvailable() {
                        callback.onCompleted(transactions.get(0));
                    }
                });
            }
        }, TRANSACTION_MAPPER);
    }

    public void updateMerchant(final Transaction transaction, String newMerchant, final Callback<Void> callback) {
        // A null name, or one equal to the provider merchant name, skips the request and calls
        // back at once. The comparison uses the text as given while the trimmed text is sent, so
        // "Shop " against "Shop" still sends "Shop".
        if (newMerchant != null && !newMerchant.equals(transaction.getMerchantName())) {
            LocalyticsReporting.reportSpendMonitorEditsMerchant();

            Endpoint endpoint = EndpointDefs.CUSTOMER_UPDATE_TRANSACTION();
            endpoint.addJsonContent("override_merchant_name", newMerchant.trim());
            endpoint.addJsonContent("data_source_provider_account_transaction_id", transaction.getId());

            api.getFromInternet(endpoint, new Runnable() {
                @Override
                public void run() {
                    // Forget the transactions because we just updated one, and now they're wrong
                    api.forget(EndpointDefs.CUSTOMER_TRANSACTIONS());
                    api.forget(EndpointDefs.CUSTOMER_TRANSACTIONS(transaction.getId()));
                    // The callback runs only after the request finishes and both cache entries are
                    // dropped, so a reload started from it does not read the old cached lists.
                    callback.onCompleted(null);
                }
            });
        } else {
            callback.onCompleted(null);
        }
    }

    /**
     * Passes straight through with no callback, so nothing here reports when or whether the
     * removal finished.
     */
    public void removeTransaction(Transaction transaction) {
        removeTransactionModel.removeTransaction(transaction);
    }
}
