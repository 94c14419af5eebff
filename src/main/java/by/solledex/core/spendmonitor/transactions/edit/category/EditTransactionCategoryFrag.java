/*
 * Lists transaction categories and saves the one the user taps. The transaction arrives as a
 * parcelable argument and is handed to the model. The presenter loads categories on every start
 * and calls showTransactionCategories. A tap reports the old and new names to analytics and asks
 * the presenter to update. transactionCategoryUpdated then returns to the previous screen.
 */
package by.solledex.core.spendmonitor.transactions.edit.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import by.solledex.core.ListFrag;
import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.reporting.LocalyticsReporting;
import by.solledex.core.transactions.Transaction;

import java.util.List;

/**
 * Screen that shows the categories a transaction can be changed to, and allows the user to pick a new one.
 */
public class EditTransactionCategoryFrag extends ListFrag {
    private EditTransactionCategoryPresenter presenter;
    /**
     * Used only for the analytics report, and null when none of the displayed categories matched
     * the transaction.
     */
    private TransactionCategory selectedCategory;

    public static EditTransactionCategoryFrag newInstance(Transaction currentTransaction) {
        Bundle args = new Bundle();
        // The whole transaction is passed so the model can read its current and override category
        // ids without fetching it again.
        args.putParcelable("transaction", currentTransaction);

        EditTransactionCategoryFrag frag = new EditTransactionCategoryFrag();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setContentView(inflater, container, savedInstanceState);

        Transaction currentTransaction = (Transaction) getArguments().getParcelable("transaction");

        setTitle(getString(R.string.transaction_edit_category));
        setNavigationMode(NavigationMode.BACK);

        EditTransactionCategoryModel model = new EditTransactionCategoryModel(WallabyApi.getApi(), currentTransaction);
        this.presenter = new EditTransactionCategoryPresenter(model);
    }

    @Override
    public int getItemSpacing() {
        return 24;
    }

    @Override
    public void onStart() {
        super.onStart();

        presenter.attach(this);

        // Requested on every start, so the list and the check mark are rebuilt each time the
        // screen returns.
        presenter.getTransactionCategories();
    }

    @Override
    public void onStop() {
        super.onStop();

        presenter.detach();
    }

    public void showTransactionCategories(List<TransactionCategory> categories, TransactionCategory selectedCategory) {
        this.selectedCategory = selectedCategory;

        // Each call builds a new adapter with the new selection; the recycler view replaces the
        // previous one.
        recyclerView.setAdapter(new EditTransactionCategoryAdapter(categories, selectedCategory, this));
    }

    public void onTransactionCategorySelected(TransactionCategory category) {
        // The old name is reported as "none" when no displayed category matched the transaction.
        LocalyticsReporting.reportSpendMonitorEditsCategory(
                selectedCategory == null ? "none" : selectedCategory.getName(),
                category.getName()
        );

        presenter.updateTransactionCategory(category);
    }

    /**
     * Also reached when the chosen category is already the current one, because the model then
     * completes at once without a request.
     */
    public void transactionCategoryUpdated() {
        getNavigator().pressBack();
    }
}
