/*
 * Home-screen widget card for recent transactions. setContentView sets the title and a view-all
 * button, then builds the model chain: a bank check and a transactions model sharing one
 * WallabyApi, plus their presenter. onStart attaches the presenter and requests data, and onStop
 * detaches it. The presenter then calls one of the three display methods, depending on whether
 * banks are connected and whether transactions exist.
 */
package by.solledex.core.transactions.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import by.solledex.core.R;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.home.WidgetListFrag;
import by.solledex.core.reporting.LocalyticsReporting;
import by.solledex.core.transactions.RemoveTransactionModel;
import by.solledex.core.transactions.Transaction;
import by.solledex.core.transactions.TransactionsFrag;
import by.solledex.core.transactions.TransactionsModel;
import by.solledex.core.wallet.WalletFrag;
import by.solledex.core.wallet.banks.CustomerBankModel;

import java.util.List;

/**
 * Class used to provide recycler view to show recent transactions in home screen
 */
public class TransactionsWidgetFrag extends WidgetListFrag implements TransactionsWidgetAdapter.OnTransactionClickListener {

    private TransactionsWidgetPresenter presenter;

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.setContentView(inflater, parent, savedInstanceState);
        setTitle(getString(R.string.transactions_recent));
        setButtonText(getString(R.string.transaction_widget_button));
        // Reported as a home event before navigating to the full transactions screen.
        setButtonActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalyticsReporting.reportHome("widget_transactions_view_all");
                getNavigator().navigateTo(new TransactionsFrag(), true);
            }

        });
        // The presenter must be created here, before onStart, because onStart uses it without a
        // null check.
        CustomerBankModel customerBankModel = new CustomerBankModel(WallabyApi.getApi());
        RemoveTransactionModel removeTransactionModel = new RemoveTransactionModel(WallabyApi.getApi(), getContext());
        TransactionsModel transactionsModel = new TransactionsModel(WallabyApi.getApi(), removeTransactionModel);

        TransactionsWidgetModel model = new TransactionsWidgetModel(customerBankModel, transactionsModel);
        presenter = new TransactionsWidgetPresenter(model);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attaching before the request gives the presenter a view to set the loading mode on, and
        // detaching in onStop pairs with it.
        presenter.attach(this);
        presenter.getTransactions();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detach();
    }

    /**
     * Shows recycler view with recent transactions.
     *
     * @param transactions list of transactions
     */
    public void showTransactions(List<Transaction> transactions) {
        // A new adapter is built for each result instead of updating the data of the old one.
        recyclerView.setAdapter(new TransactionsWidgetAdapter(transactions, this));
    }

    /**
     * Shows empty message if no transaction are available
     */
    public void showNoTransactions() {
        setSimpleEmptyText(getString(R.string.fetching_transactions));
    }

    /**
     * Shows message if no bank accounts are available
     */
    public void showBanksNotConnected() {
        // Replaces the button text and listener set in setContentView. Once this state is shown,
        // the button opens the BANKS page of the wallet instead of the full list.
        setSimpleEmptyText(getString(R.string.connect_bank_generic));
        setButtonText(getString(R.string.learn_more));
        setButtonActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalyticsReporting.reportWallet("widget_recent_transactions", "banks");
                getNavigator().navigateTo(WalletFrag.create(WalletFrag.BANKS), true);
            }
        });
    }

    @Override
    public void onTransactionClick(Transaction transaction) {
        // The tapped transaction is not used, and any tap opens the full transaction list.
        getNavigator().navigateTo(new TransactionsFrag(), true);
    }
}
