package by.solledex.core.transactions;

import android.support.v4.util.LongSparseArray;

import by.solledex.core.Callback;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.internet.DataResolver;
import by.solledex.core.other.Log;
import by.solledex.core.other.Util;
import by.solledex.core.wallet.cards.CustomerCardV1;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that retrieves a users transactions
 */

public class TransactionsModel {

    private static final String TAG = TransactionsModel.class.getSimpleName();
    private static final Transaction.Mapper TRANSACTION_MAPPER = new Transaction.Mapper();
    private static final CustomerCardV1.Mapper CARD_MAPPER = new CustomerCardV1.Mapper();
    private WallabyApi walletApi;
    private RemoveTransactionModel removeTransactionModel;

    public TransactionsModel(WallabyApi walletApi, RemoveTransactionModel removeTransactionModel) {
        this.walletApi = walletApi;
        this.removeTransactionModel = removeTransactionModel;
    }

    /**
     * Gets a list of a users transactions.
     *
     * @param callback callback which will return with the list of transactions.
     */
    public void getTransactions(final Callback<List<Transaction>> callback) {
        DataResolver.getListData(EndpointDefs.CUSTOMER_TRANSACTIONS(), new DataResolver.DataCallback<List<JSONObject>>() {
            @Override
            public void onComplete(List<JSONObject> data) {
                // Create map of Customer Cards based on their providerAccountId and offerId
                LongSparseArray<CustomerCardV1> providerAccountIdToCustomerCardMap = new LongSparseArray<>();
                LongSparseArray<CustomerCardV1> offerIdToCustomerCardMap = new LongSparseArray<>();
                // Card and transaction data both come from the first element of the response; an
                // empty response list or a missing "cards" key is treated as having no cards.
                JSONObject firstElement = data.isEmpty() ? new JSONObject() : data.get(0);
                JSONArray cardDataArray = firstElement.optJSONArray("cards");
                for (int i = 0; cardDataArray != null && i < cardDataArray.length(); i++) {
                    try {
                        CustomerCardV1 customerCard = CARD_MAPPER.fromJson(cardDataArray.getJSONObject(i));
                        // Cards whose provider account id is -1 are left out of the map, so
                        // transactions on them never match a card and are dropped.
                        if (customerCard.getProviderAccountId() != -1L) {
                            providerAccountIdToCustomerCardMap.put(customerCard.getProviderAccountId(), customerCard);
                            // Offer ids are kept in their own map for the best-card lookup below,
                            // so they cannot overwrite a provider account id entry.
                            offerIdToCustomerCardMap.put(customerCard.getOfferId(), customerCard);
                        }
                    } catch (JSONException ex) {
                        // A card that fails to parse is logged and skipped so the remaining cards
                        // still load.
                        Log.e(TAG, Util.getStackTrace(ex));
                    }
                }

                // Ids the user has hidden on this device are read once here and checked against
                // every transaction below.
                Set<Long> removedTransactionIds = removeTransactionModel.getRemovedTransactionIds();

                List<Transaction> transactionList = new ArrayList<>();
                JSONArray transactions = firstElement.optJSONArray("transactions");
                for (int i = 0; transactions != null && i < transactions.length(); i++) {
                    try {
                        // optJSONObject yields null for an entry that is not an object, and that
                        // null goes straight to the mapper.
                        JSONObject transactionJson = transactions.optJSONObject(i);

                        Transaction transaction = TRANSACTION_MAPPER.fromJson(transactionJson);
                        CustomerCardV1 customerCardV1 = providerAccountIdToCustomerCardMap.get(transaction.getProviderAccountId());

                        // A transaction counts as removed when its override status is REMOVED or when
                        // its id is in the locally removed set.
                        boolean isTransactionRemoved = transaction.getOverrideStatus() == Transaction.REMOVED
                                || removedTransactionIds.contains(transaction.getId());

                        // Only add transactions with a known card that aren't removed by the user
                        if (customerCardV1 != null && !isTransactionRemoved) {
                            transaction.setCard(customerCardV1);
                            // The best card is looked up by offer id and may be null when no card
                            // carries that offer.
                            CustomerCardV1 bestCard = offerIdToCustomerCardMap.get(transaction.getBestCardOfferId());
                            transaction.setBestCard(bestCard);

                            // Show pending transactions on top
                            if (transaction.getStatus() == Transaction.PENDING) {
                                // Inserting at index 0 puts pending transactions first, in reverse
                                // of their order in the response.
                                transactionList.add(0, transaction);
                            } else {
                                transactionList.add(transaction);
                            }
                        }
                    } catch (JSONException e) {
                        // A transaction that fails to parse is logged and skipped, so one bad
                        // entry does not fail the whole list.
                        Log.e(TAG, Util.getStackTrace(e));
                    }
                }

                // The callback always fires, possibly with an empty list, even when every entry
                // was filtered out or failed to parse.
                callback.onCompleted(transactionList);
            }
        });
    }

    /**
     * Adds date headers to a list of transactions
     *
     * @param transactions list of transactions to add date headers to
     * @return list of transactions headers added
     */
    public List<Object> addTransactionDateHeaders(List<Transaction> transactions) {
        // Headers are formatted in UTC with a US locale, so a posted date of 0 produces "January
        // 01, 1970" on any device.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Object lastHeader = null;

        List<Object> data = new ArrayList<>();
        String header;
        for (Transaction transaction : transactions) {
            if (transaction.getStatus() == Transaction.PENDING) {
                // Every pending transaction falls under one "pending" header, which relies on
                // getTransactions putting them first.
                header = "pending";
            } else {
                header = sdf.format(new Date(transaction.getPostedDate()));
            }
            // A header is added only when it differs from the previous one, so runs of equal dates
            // share a header; this assumes same-day transactions sit next to each other.
            if (!header.equals(lastHeader)) {
                data.add(header);
                lastHeader = header;
            }
            data.add(transaction);
        }
        return data;
    }

    /**
     * Gets a list of a users transactions with date headers added
     *
     * @param callback callback which will return with the list of transactions with date headers added.
     */
    public void getTransactionsWithDateHeaders(final Callback<List<Object>> callback) {
        getTransactions(new Callback<List<Transaction>>() {
            @Override
            public void onCompleted(List<Transaction> transactions) {
                callback.onCompleted(addTransactionDateHeaders(transactions));
            }
        });
    }

    /**
     * Refreshes the list of transactions by clearing the cached endpoint data
     *
     * @param callback callback which will return with the list of transactions with date headers added.
     */
    public void refreshTransactions(final Callback<List<Object>> callback) {
        // Dropping the cached endpoint data makes the next read go back to the server instead of
        // returning stale data.
        walletApi.forget(EndpointDefs.CUSTOMER_TRANSACTIONS());
        getTransactionsWithDateHeaders(callback);
    }
}
