/*
 * Recent-transactions screen with pull-to-refresh. setContentView reports the screen and installs
 * one TransactionsAdapter for the fragment's lifetime. It then builds a TransactionsPresenter over
 * a TransactionsModel that shares the API with a RemoveTransactionModel. onStart attaches and
 * loads, onStop detaches, and a swipe asks the presenter to refresh. Results arrive through
 * showTransactions.
 */
package by.solledex.core.transactions;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import by.solledex.core.ListFrag;
import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.ViewMode;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.reporting.ScreenReporter;

import java.util.List;

public class TransactionsFrag extends ListFrag implements SwipeRefreshLayout.OnRefreshListener {

    private TransactionsAdapter adapter;
    private TransactionsPresenter presenter;

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        super.setContentView(inflater, container, savedState);
        ScreenReporter.reportScreen("Recent_Transactions");
        setTitle(getString(R.string.transactions_recent));
        setNavigationMode(NavigationMode.BACK);
        setOnRefreshListener(this);
        setSimpleEmptyText(getString(R.string.fetching_transactions));
        // One adapter is reused for every load; showTransactions only swaps its data.
        adapter = new TransactionsAdapter();
        recyclerView.setAdapter(adapter);
        // The removal store takes the fragment's context for its preferences file and is handed to
        // TransactionsModel.
        RemoveTransactionModel removeTransactionModel = new RemoveTransactionModel(WallabyApi.getApi(), getContext());
        TransactionsModel model = new TransactionsModel(WallabyApi.getApi(), removeTransactionModel);
        presenter = new TransactionsPresenter(model);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attach comes before the load so that results have a view to reach.
        presenter.attach(this);
        presenter.getTransactions();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detach();
    }

    public void showTransactions(List<Object> data) {
        // An empty result switches to EMPTY mode without touching the adapter, so the adapter
        // keeps its previous rows.
        if (data.isEmpty()) {
            setViewMode(ViewMode.EMPTY);
        } else {
            adapter.setData(data);
            setViewMode(ViewMode.NORMAL);
        }
    }

    @Override
    public void onRefresh() {
        // A swipe goes to the presenter's refresh path instead of getTransactions.
        presenter.refreshTransactions();
    }
}
