/*
 * First screen of the add-bank flow: shows the user's banks and popular banks, accepts a search,
 * and routes a tapped bank toward its login step. setContentView builds a PopularBanksPresenter
 * over a PopularBanksModel. Each start attaches the presenter and requests the bank list, and each
 * stop detaches it. showPopularBankData replaces the adapter, showMultipleBankLogins opens
 * BankLoginsFrag, connectToBank opens ConnectBankFrag, and bankUnsupported shows a dialog.
 */
package by.solledex.core.wallet.banks.add.popular;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import by.solledex.core.ListFrag;
import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.SearchBarConfig;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.other.UtilsUi;
import by.solledex.core.reporting.LocalyticsReporting;
import by.solledex.core.reporting.ScreenReporter;
import by.solledex.core.wallet.banks.Bank;
import by.solledex.core.wallet.banks.add.logins.BankLogin;
import by.solledex.core.wallet.banks.add.logins.BankLoginModel;
import by.solledex.core.wallet.banks.add.logins.BankLoginsFrag;
import by.solledex.core.wallet.banks.add.search.BankSearchFrag;
import by.solledex.core.wallet.banks.connect.ConnectBankFrag;
import by.solledex.core.wallet.cards.CustomerCardsV1Model;

import java.util.List;

public class PopularBanksFrag extends ListFrag implements SearchBarConfig.OnSearchListener {

    private PopularBanksPresenter presenter;

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setContentView(inflater, container, savedInstanceState);

        ScreenReporter.reportScreen("Wallet_Bank_Add_Bank");

        setTitle(getString(R.string.add_bank));
        setNavigationMode(NavigationMode.BACK);
        setSearchBarConfig(new SearchBarConfig(getString(R.string.search_bank_name), this));
        // Bottom padding of 16dp, converted to pixels, leaves space under the last row.
        recyclerView.setPadding(0, 0, 0, UtilsUi.getDipValue(16));

        // The model's two dependencies are created here, so the presenter exists before onStart
        // uses it.
        CustomerCardsV1Model customerCardsModel = new CustomerCardsV1Model(WallabyApi.getApi());
        BankLoginModel bankLoginModel = new BankLoginModel();
        PopularBanksModel model = new PopularBanksModel(customerCardsModel, bankLoginModel);
        presenter = new PopularBanksPresenter(model);
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.attach(this);
        // Attaching comes before the request, and the list is fetched again on every start, not
        // only the first.
        presenter.getPopularBanks();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detach();
    }

    @Override
    public int getItemSpacing() {
        return 0;
    }

    public void showPopularBankData(List<Object> bankData) {
        // A new adapter is built for each result instead of updating the old one.
        recyclerView.setAdapter(new PopularBanksAdapter(bankData, this));
    }

    public void onBankClick(Bank bank) {
        // The login lookup for the tapped bank is left to the presenter.
        presenter.getBankLogins(bank);
    }

    public void showMultipleBankLogins(Bank bank, List<BankLogin> bankLogins) {
        getNavigator().navigateTo(BankLoginsFrag.newInstance(bank, bankLogins), true);
    }

    public void connectToBank(Bank bank, BankLogin bankLogin) {
        ScreenReporter.reportScreen("Wallet_Bank_Add_Bank_Connect_Bank");
        // Same screen name, analytics event and ConnectBankFrag arguments as
        // BankLoginsFrag.onBankLoginClick.
        LocalyticsReporting.reportAddBankToWallet(bankLogin.getName(), bankLogin.getId());

        getNavigator().navigateTo(ConnectBankFrag.newInstance(bank.getId(), bankLogin.getId(), false), true);
    }

    public void bankUnsupported() {
        // The OK button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(getActivity(), R.style.DialogTheme)
                .setTitle(R.string.no_bank_title)
                .setMessage(R.string.no_bank_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    //
    // *** OnSearchListener ***
    //

    @Override
    public void onSearch(String query) {
        // A submitted query opens BankSearchFrag with that text.
        getNavigator().navigateTo(BankSearchFrag.newInstance(query), true);
    }
}
