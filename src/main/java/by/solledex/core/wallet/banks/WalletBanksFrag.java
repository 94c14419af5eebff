/*
 * Shows the user's linked banks as a refreshable list and responds to taps on bank and account
 * rows. The adapter and presenter are created in setContentView; the presenter is attached and
 * asked for banks on start, and detached on stop. The presenter calls back showBanks or
 * showNoBanksConnected, and showBanks flattens banks and accounts into the adapter's row order.
 * Row callbacks either open another screen through the navigator or ask the presenter to ignore an
 * account.
 */
package by.solledex.core.wallet.banks;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import by.solledex.core.ListFrag;
import by.solledex.core.R;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.reporting.LocalyticsReporting;
import by.solledex.core.wallet.banks.add.popular.PopularBanksFrag;
import by.solledex.core.wallet.banks.challenge.BankChallengeFrag;
import by.solledex.core.wallet.banks.connect.ConnectBankFrag;
import by.solledex.core.wallet.banks.details.BankDetailsFrag;
import by.solledex.core.wallet.banks.link.LinkCardFrag;

import java.util.ArrayList;
import java.util.List;

public class WalletBanksFrag extends ListFrag implements SwipeRefreshLayout.OnRefreshListener {
    private WalletBanksAdapter adapter;
    private WalletBanksPresenter presenter;

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setContentView(inflater, container, savedInstanceState);
        allowToolbarUpdates(false);
        setOnRefreshListener(this);

        adapter = new WalletBanksAdapter(this);
        recyclerView.setAdapter(adapter);

        // onStart uses this presenter, so this method must have run before the fragment starts.
        presenter = new WalletBanksPresenter(new CustomerBankModel(WallabyApi.getApi()));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter must be attached first, because getBanks sets the view mode at once.
        presenter.attach(this);
        presenter.getBanks();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detach();
    }

    public void showBanks(List<CustomerBank> customerBanks) {
        List<Object> data = new ArrayList<>();
        for (CustomerBank customerBank : customerBanks) {
            data.add(customerBank);

            int status = customerBank.getStatus();
            // Example: [A LINKED with 2 accounts, B LINKING with 3] becomes [A, a1, a2, B]. B's
            // own account list is cleared in place, so only its header shows.
            boolean stillConnecting = status == CustomerBank.LINKING || status == CustomerBank.REFRESHING;

            List<CustomerBankAccount> accounts = customerBank.getBankAccounts();
            if (stillConnecting) {
                if (accounts != null) {
                    accounts.clear();
                }
            } else {
                // A bank with no accounts still gets one blank account row below its header.
                if (accounts == null || accounts.isEmpty()) {
                    data.add(new CustomerBankAccount());
                } else {
                    data.addAll(accounts);
                }
            }
        }
        adapter.setData(data);
    }

    public void showNoBanksConnected() {
        // Stops here if the connect layout was already added to the empty view.
        if (getEmptyView().findViewById(R.id.bank_empty_connect) != null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getEmptyView().getContext());
        // Inflates into the empty view by attaching to it. Once the layout is attached, later calls
        // keep the existing copy.
        View noBanksView = inflater.inflate(R.layout.view_wallet_bank_empty, getEmptyView());

        // With a root given, inflate attaches the layout and returns that root, so the button is
        // looked up inside the empty view.
        noBanksView.findViewById(R.id.bank_empty_connect).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getNavigator().navigateTo(new PopularBanksFrag(), true);
            }
        });
    }

    public void onRefresh() {
        presenter.refreshBanks();
    }

    /**
     * Rebinds the rows the adapter already holds, without asking the model again.
     */
    public void quickRefresh() {
        adapter.notifyDataSetChanged();
    }

    public void onBankClick(CustomerBank customerBank) {
        getNavigator().navigateTo(BankDetailsFrag.newInstance(customerBank), true);
    }

    public void onChallengeClick(CustomerBank customerBank) {
        getNavigator().navigateTo(BankChallengeFrag.newInstance(customerBank), true);
    }

    /**
     * Opens the connect screen for this bank's id and its existing login id.
     */
    public void onFixNowClick(CustomerBank customerBank) {
        String bankId = customerBank.getBank().getId();
        String bankLoginId = customerBank.getBankLoginId();
        getNavigator().navigateTo(ConnectBankFrag.newInstance(bankId, bankLoginId, true), true);
    }

    public void onLinkNowClick(CustomerBank customerBank, CustomerBankAccount customerBankAccount) {
        getNavigator().navigateTo(LinkCardFrag.newInstance(customerBank, customerBankAccount), true);
    }

    /**
     * The ignore event is reported before the presenter is asked to ignore the account.
     */
    public void onIgnoreClick(CustomerBank customerBank, CustomerBankAccount customerBankAccount) {
        LocalyticsReporting.reportCardIgnore();
        presenter.ignoreBankAccount(customerBank, customerBankAccount);
    }
}
