/*
 * Records removed transactions in two places: a local id set in the private "remove_transactions"
 * preferences file, and a server update marking the transaction with Transaction.REMOVED. Ids are
 * stored as strings because SharedPreferences holds only string sets. getRemovedTransactionIds
 * turns them back into Longs.
 */
package by.solledex.core.transactions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.WallabyApi;

import java.util.HashSet;
import java.util.Set;

public class RemoveTransactionModel {

    private WallabyApi api;
    private SharedPreferences preferences;

    public RemoveTransactionModel(WallabyApi api, Context context) {
        this.api = api;
        preferences = context.getSharedPreferences("remove_transactions", Context.MODE_PRIVATE);
    }

    public Set<Long> getRemovedTransactionIds() {
        Set<String> removedTransactions = getRemovedTransactions();
        Set<Long> removedTransactionIds = new HashSet<>(removedTransactions.size());
        for (String transactionId : removedTransactions) {
            // Each entry was written with String.valueOf(long), so parsing it back gives the same
            // id.
            removedTransactionIds.add(Long.valueOf(transactionId));
        }
        return removedTransactionIds;
    }

    @SuppressLint("ApplySharedPref")
    public void removeTransaction(Transaction transaction) {
        // Adding an id that is already present leaves the set unchanged, but the server request
        // below is still sent.
        Set<String> removedTransactions = getRemovedTransactions();
        removedTransactions.add(String.valueOf(transaction.getId()));
        // commit writes synchronously, so the id is saved before the request is built; the
        // annotation silences the lint hint to use apply.
        preferences.edit().putStringSet("removed_transactions", removedTransactions).commit();

        Endpoint endpoint = EndpointDefs.CUSTOMER_UPDATE_TRANSACTION();
        endpoint.addJsonContent("override_status", Transaction.REMOVED);
        endpoint.addJsonContent("data_source_provider_account_transaction_id", transaction.getId());
        // The request carries the REMOVED override status and the transaction id under the
        // server's field names.
        api.getFromInternet(endpoint);
    }

    @SuppressLint("ApplySharedPref")
    public void clearRemovedTransactions() {
        // Drops every key in the preferences file and sends nothing to the server.
        preferences.edit().clear().commit();
    }

    // Copy, since the set returned by SharedPreferences must not be modified
    private Set<String> getRemovedTransactions() {
        return new HashSet<>(preferences.getStringSet("removed_transactions", new HashSet<String>()));
    }
}
