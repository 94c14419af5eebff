/*
 * Loads the categories a transaction can be moved to and saves a new choice for it. Both methods
 * find the current category the same way: the override id unless it is -1, otherwise the provider
 * category id. getTransactionCategories drops hidden categories and picks the current one from the
 * rest. updateCategory sends a request only when the id changes; after the request it asks the api
 * to forget the cached transaction endpoints.
 */
package by.solledex.core.spendmonitor.transactions.edit.category;

import by.solledex.core.Callback;
import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.internet.DataResolver;
import by.solledex.core.transactions.Transaction;

import java.util.Iterator;
import java.util.List;

/**
 * Edit transaction category screen model.
 */
public class EditTransactionCategoryModel {
    private static final TransactionCategory.Mapper CATEGORY_MAPPER = new TransactionCategory.Mapper();

    private WallabyApi api;
    private Transaction transaction;

    public EditTransactionCategoryModel(WallabyApi api, Transaction transaction) {
        this.api = api;
        this.transaction = transaction;
    }

    public void getTransactionCategories(final TransactionCategoryCallback callback) {
        Endpoint endpoint = EndpointDefs.TRANSACTION_CATEGORIES();

        DataResolver.getListData(endpoint, new DataResolver.DataCallback<List<TransactionCategory>>() {
            @Override
            public void onComplete(List<TransactionCategory> transactionCategories) {
                TransactionCategory selectedCategory = null;

                // Example: override -1 with category 12 selects 12, while override 7 selects 7
                // whatever the category id is.
                int categoryId = transaction.getOverrideCategoryId();
                categoryId = categoryId == -1 ? transaction.getCategoryId() : categoryId;

                // An explicit iterator lets hidden categories be removed from the returned list
                // while it is scanned. If the current category is hidden, it is removed and the
                // selection stays null.
                Iterator<TransactionCategory> iterator = transactionCategories.iterator();
                while (iterator.hasNext()) {
                    TransactionCategory category = iterator.next();

                    if (category.isDisplayed()) {
                        if (category.getId() == categoryId) {
                            // If displayed categories share an id, the last one in the list
                            // becomes the selection.
                            selectedCategory = category;
                        }
                    } else {
                        iterator.remove();
                    }
                }

                callback.onCompleted(transactionCategories, selectedCategory);
            }
        }, CATEGORY_MAPPER);
    }

    public void updateCategory(TransactionCategory newCategory, final Callback<Void> callback) {
        int oldCategoryId = transaction.getOverrideCategoryId();
        oldCategoryId = oldCategoryId == -1 ? transaction.getCategoryId() : oldCategoryId;

        int newCategoryId = newCategory.getId();

        // Choosing the category already in effect sends nothing and calls back at once.
        if (oldCategoryId != newCategoryId) {
            Endpoint endpoint = EndpointDefs.CUSTOMER_UPDATE_TRANSACTION();
            endpoint.addJsonContent("data_source_provider_account_transaction_id", transaction.getId());
            // Only the new id is sent; the old one is used just for the comparison above.
            endpoint.addJsonContent("override_transaction_category_id", newCategoryId);

            api.getFromInternet(endpoint, new Runnable() {
                @Override
                public void run() {
                    // Forget the transactions because we just updated one, and now they're wrong
                    api.forget(EndpointDefs.CUSTOMER_TRANSACTIONS());
                    api.forget(EndpointDefs.CUSTOMER_TRANSACTIONS(transaction.getId()));
                    // Called only after the request finishes and both cached transaction endpoints
                    // are forgotten, so the edit screen's next load does not reuse them.
                    callback.onCompleted(null);
                }
            });
        } else {
            callback.onCompleted(null);
        }
    }

    public interface TransactionCategoryCallback {
        /**
         * @param transactionCategories The list of displayed transaction categories
         * @param selectedCategory Null if none of the displayed categories is the transaction's current category
         */
        void onCompleted(List<TransactionCategory> transactionCategories, TransactionCategory selectedCategory);
    }
}
