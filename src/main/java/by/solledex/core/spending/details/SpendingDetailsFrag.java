package by.solledex.core.spending.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import by.solledex.core.NavigationMode;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.spending.SpendingBaseFrag;
import by.solledex.core.transactions.RemoveTransactionModel;
import by.solledex.core.transactions.TransactionsModel;

import java.util.List;

/**
 * Spending details page that shows the top five payees and their associated amounts.
 */
public class SpendingDetailsFrag extends SpendingBaseFrag<SpendingPayee> {

    private String categoryName;
    private SpendingDetailsPresenter presenter;

    /**
     * Instantiates a {@link SpendingDetailsFrag}. Provide a category name as the argument.
     *
     * @param categoryName name of the category to get payees for
     * @return new fragment instance
     */
    public static SpendingDetailsFrag newInstance(String categoryName) {
        Bundle args = new Bundle();
        args.putString("category_name", categoryName);
        SpendingDetailsFrag frag = new SpendingDetailsFrag();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void setScrollableContentView(LayoutInflater inflater, ViewGroup parent,
                                         Bundle savedInstanceState) {
        super.setScrollableContentView(inflater, parent, savedInstanceState);

        // The category comes from the arguments set in newInstance, so a fragment built with the
        // plain constructor fails here with a null Bundle.
        categoryName = getArguments().getString("category_name");
        setTitle(categoryName);
        setNavigationMode(NavigationMode.BACK);
        RemoveTransactionModel removeTransactionModel =
                new RemoveTransactionModel(WallabyApi.getApi(), getContext());
        TransactionsModel transactionsModel =
                new TransactionsModel(WallabyApi.getApi(), removeTransactionModel);

        SpendingDetailsModel model = new SpendingDetailsModel(transactionsModel);
        // The presenter is rebuilt with each content view, and onStart relies on it already
        // existing.
        presenter = new SpendingDetailsPresenter(model);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attach must come before the request because the presenter sets the loading mode on the
        // view straight away.
        presenter.attach(this);
        presenter.getSpendingPayees(categoryName);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaching stops results that arrive after the fragment has stopped from touching the
        // view.
        presenter.detach();
    }

    /**
     * Indicates to the view that the spending payees have been calculated.
     *
     * @param payees the payees and their associated amounts
     * @param totalSpending the total amount spent on the top five payees
     */
    public void showSpendingPayees(List<SpendingPayee> payees, double totalSpending) {
        // Only the first five payees get category views, and fewer when there are fewer; a list
        // longer than five still goes whole to the adapter below.
        int topFive = Math.min(payees.size(), 5);
        for (int i = 0; i < topFive; i++) {
            // Ratios are against the top five total, so each of the five shares is at most one.
            setSpendingCategoryView(i, payees.get(i), totalSpending);
        }
        getRecyclerView().setAdapter(new SpendingDetailsAdapter(payees));
    }
}
