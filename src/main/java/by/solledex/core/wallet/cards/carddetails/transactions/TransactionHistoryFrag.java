/*
 * Shows the transaction history of the one card passed to newInstance, on a list screen with
 * pull-to-refresh. setContentView reads the card back from the arguments, then builds the adapter
 * and a chain of models leading to the presenter; onStart attaches the presenter and loads, and
 * onStop detaches it. The presenter calls showTransactions with the finished list, which goes
 * straight to the adapter.
 */
package by.solledex.core.wallet.cards.carddetails.transactions;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import by.solledex.core.ListFrag;
import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.reporting.ScreenReporter;
import by.solledex.core.transactions.RemoveTransactionModel;
import by.solledex.core.transactions.TransactionsModel;
import by.solledex.core.wallet.cards.CustomerCardDetails;

import java.util.List;

/**
 * Frag for displaying the transaction history of a particular card
 * <p>
 * Call newInstance() to make new instances of this Frag.
 */
public class TransactionHistoryFrag extends ListFrag implements SwipeRefreshLayout.OnRefreshListener {

    private TransactionHistoryAdapter adapter;
    private TransactionHistoryPresenter presenter;

    public static TransactionHistoryFrag newInstance(CustomerCardDetails customerCardDetails) {

        Bundle args = new Bundle();
        // The card travels as a parcelable argument under this key, which setContentView reads
        // back, so the fragment must be made through newInstance.
        args.putParcelable("customer_card_details", customerCardDetails);

        TransactionHistoryFrag fragment = new TransactionHistoryFrag();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        super.setContentView(inflater, container, savedInstanceState);

        ScreenReporter.reportScreen("Wallet_Card_Details_Transaction_History");

        Bundle args = getArguments();
        CustomerCardDetails customerCardDetails = args.getParcelable("customer_card_details");

        setTitle(getString(R.string.transaction_history));
        setNavigationMode(NavigationMode.BACK);
        setOnRefreshListener(this);

        // The adapter gets the card now, so its summary cell can show before any transactions
        // load.
        adapter = new TransactionHistoryAdapter(customerCardDetails);
        recyclerView.setAdapter(adapter);

        RemoveTransactionModel removeTransactionModel = new RemoveTransactionModel(WallabyApi.getApi(), getContext());
        TransactionsModel transactionsModel = new TransactionsModel(WallabyApi.getApi(), removeTransactionModel);
        TransactionHistoryModel model = new TransactionHistoryModel(WallabyApi.getApi(), transactionsModel, customerCardDetails);
        presenter = new TransactionHistoryPresenter(model);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Attach comes before the load because the presenter's load sets the view mode on the
        // attached view straight away.
        presenter.attach(this);
        presenter.getTransactionHistory();
    }

    @Override
    public void onStop() {
        super.onStop();

        presenter.detach();
    }

    public void showTransactions(List<Object> data) {

        adapter.setData(data);
    }

    @Override
    public void onRefresh() {
        // Swipe-down refresh; the presenter ends the refresh indicator itself once the new data is
        // shown.
        presenter.refreshTransactionHistory();
    }

}
