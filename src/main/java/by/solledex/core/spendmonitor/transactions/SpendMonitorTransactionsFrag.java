/*
 * Hosts the spend-monitor transaction list and serves as the view its presenter drives.
 * setContentView inflates the layout, reports the screen, wires the missed-rewards switch and the
 * adapter, and assembles the model chain behind the presenter. onStart attaches the presenter and
 * requests transactions using the switch's current state, and onStop detaches it. The presenter
 * then calls back into showTransactions, showNoTransactions or showBanksNotConnected.
 */
package by.solledex.core.spendmonitor.transactions;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import by.solledex.core.BaseFrag;
import by.solledex.core.R;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.reporting.LocalyticsReporting;
import by.solledex.core.reporting.ScreenReporter;
import by.solledex.core.spendmonitor.transactions.edit.EditTransactionFrag;
import by.solledex.core.transactions.RemoveTransactionModel;
import by.solledex.core.transactions.Transaction;
import by.solledex.core.transactions.TransactionsModel;
import by.solledex.core.wallet.WalletFrag;
import by.solledex.core.wallet.banks.CustomerBankModel;

import java.util.List;

public class SpendMonitorTransactionsFrag extends BaseFrag {

    private SpendMonitorTransactionsAdapter adapter;
    private SpendMonitorTransactionsPresenter presenter;
    private SwitchCompat missedRewardsSwitch;
    private View rootView;

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.frag_spend_monitor_transactions, parent);

        ScreenReporter.reportScreen("Spend_Monitor_All_Transactions");
        LocalyticsReporting.reportSpendMonitor();

        setTitle(getString(R.string.spend_monitor));

        // The listener reads presenter when the switch is toggled, not now, so it sees the
        // instance assigned at the end of this method; each toggle refetches with the new state.
        missedRewardsSwitch = (SwitchCompat) rootView.findViewById(R.id.spend_monitor_transactions_missed_rewards_switch);
        missedRewardsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                presenter.changeMissedRewardsSetting(b);
            }
        });

        RecyclerView spendMonitorTransactionList = (RecyclerView) rootView.findViewById(R.id.spend_monitor_transactions_list);
        spendMonitorTransactionList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SpendMonitorTransactionsAdapter(this);
        spendMonitorTransactionList.setAdapter(adapter);

        // All three models wrap the result of WallabyApi.getApi(); TransactionsModel needs the
        // remove model, and SpendMonitorTransactionsModel combines transactions with the
        // bank-connection check.
        RemoveTransactionModel removeTransactionModel = new RemoveTransactionModel(WallabyApi.getApi(), getContext());
        TransactionsModel transactionsModel = new TransactionsModel(WallabyApi.getApi(), removeTransactionModel);
        CustomerBankModel customerBankModel = new CustomerBankModel(WallabyApi.getApi());
        SpendMonitorTransactionsModel spendMonitorTransactionsModel = new SpendMonitorTransactionsModel(transactionsModel, customerBankModel);
        presenter = new SpendMonitorTransactionsPresenter(spendMonitorTransactionsModel);
    }

    @Override
    public void onStart() {
        super.onStart();
        // attach comes before getTransactions, which sets LOADING on the presenter's view
        // immediately.
        presenter.attach(this);
        // The switch is read on every start, so returning to the screen reloads with whichever
        // filter is currently selected.
        presenter.getTransactions(missedRewardsSwitch.isChecked());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the attach in onStart, so the presenter is attached only between start and
        // stop.
        presenter.detach();
    }

    public void showTransactions(List<Object> transactions) {
        adapter.setData(transactions);
    }

    public void onTransactionClick(Transaction transaction) {
        LocalyticsReporting.reportSpendMonitorTransaction();
        // The edit screen receives only the transaction's id, not the Transaction object.
        getNavigator().navigateTo(EditTransactionFrag.newInstance(transaction.getId()), true);
    }

    public void showNoTransactions() {
        setSimpleEmptyText(getString(R.string.fetching_transactions));
    }

    public void showBanksNotConnected() {

        // Inflates into the empty view only when it does not already hold a bank prompt.
        if (getEmptyView().findViewById(R.id.bank_empty_connect) != null) {
            return;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(getEmptyView().getContext());
        // inflate with a root attaches the layout to the empty view and returns that root, so
        // bankEmptyView is the empty view itself and the lookup below finds the newly added
        // button.
        View bankEmptyView = layoutInflater.inflate(R.layout.view_wallet_bank_empty, getEmptyView());

        bankEmptyView.findViewById(R.id.bank_empty_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalyticsReporting.reportWallet("spend_monitor", "banks");
                // The wallet opens on its BANKS section.
                getNavigator().navigateTo(WalletFrag.create(WalletFrag.BANKS));
            }
        });
    }
}
