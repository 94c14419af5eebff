/*
 * Screen that searches banks by name, lists them through BankSearchAdapter and reacts to the
 * user's choice. setContentView restores the last query (from saved state, otherwise from the
 * "query" argument set by newInstance). It also sets the title, back navigation and search bar,
 * and builds the adapter and the BankSearchModel to BankSearchPresenter chain. On every onStart
 * the presenter is attached and the remembered query is searched again, and onStop detaches it.
 * The presenter calls back into showBanks, connectToBank and bankUnsupported, while the adapter
 * calls onBankClick and reportMissingBank.
 */
package by.solledex.core.wallet.banks.add.search;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import by.solledex.core.ListFrag;
import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.SearchBarConfig;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.desk_reporting.ReportMissingBankFrag;
import by.solledex.core.reporting.LocalyticsReporting;
import by.solledex.core.reporting.ScreenReporter;
import by.solledex.core.wallet.banks.Bank;
import by.solledex.core.wallet.banks.add.logins.BankLogin;
import by.solledex.core.wallet.banks.add.logins.BankLoginModel;
import by.solledex.core.wallet.banks.connect.ConnectBankFrag;
import by.solledex.core.wallet.cards.CustomerCardsV1Model;

import java.util.List;

/**
 * Fragment to query for banks given a search param and allow the user to connect to a bank once found
 * or report a missing bank.
 */
public class BankSearchFrag extends ListFrag implements SearchBarConfig.OnSearchListener {

    /**
     * Created in setContentView; it has a view attached only between onStart and onStop.
     */
    private BankSearchPresenter presenter;

    private BankSearchAdapter adapter;

    /**
     * Holds the query that is run again at each onStart, saved across recreation, and handed to
     * the missing-bank report.
     */
    private String lastBankSearchQuery;

    /**
     * The query goes under the key "query", which setContentView reads back when there is no saved
     * state.
     */
    public static BankSearchFrag newInstance(String query) {
        Bundle args = new Bundle();
        args.putString("query", query);

        BankSearchFrag bankSearchFrag = new BankSearchFrag();
        bankSearchFrag.setArguments(args);
        return bankSearchFrag;
    }

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.setContentView(inflater, parent, savedInstanceState);

        // Saved state takes priority over the arguments, so a query typed in the search bar
        // survives recreation instead of falling back to the initial one.
        if (savedInstanceState != null) {
            lastBankSearchQuery = savedInstanceState.getString("query");
        } else {
            lastBankSearchQuery = getArguments().getString("query");
        }

        setTitle(getString(R.string.add_bank));
        setNavigationMode(NavigationMode.BACK);
        setSearchBarConfig(new SearchBarConfig(getString(R.string.search_bank_name), this));

        adapter = new BankSearchAdapter(this);
        recyclerView.setAdapter(adapter);

        new CustomerCardsV1Model(WallabyApi.getApi());
        BankLoginModel bankLoginModel = new BankLoginModel();
        // BankSearchModel wraps the BankLoginModel, and the presenter uses it for both the bank
        // search and the login lookup.
        BankSearchModel model = new BankSearchModel(bankLoginModel);
        presenter = new BankSearchPresenter(model);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attach must come first, because performBankSearch sets the view mode on the view right
        // away.
        presenter.attach(this);
        // The search repeats on every start, so coming back to this screen refreshes the results
        // for the remembered query.
        presenter.performBankSearch(lastBankSearchQuery);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same "query" key that setContentView reads from saved state.
        outState.putString("query", lastBankSearchQuery);
    }

    @Override
    public void onSearch(String query) {
        ScreenReporter.reportScreen("Wallet_Bank_Add_Bank_Search_Results");
        LocalyticsReporting.reportSearchResults("add_bank");
        // The query is stored before searching, so saved state and the missing-bank report use the
        // newest query even while the search is still loading.
        lastBankSearchQuery = query;
        presenter.performBankSearch(query);
    }

    private String getLastBankSearchQuery() {
        return lastBankSearchQuery;
    }

    public void showBanks(List<Bank> banks) {
        adapter.setBanks(banks);
    }

    public void onBankClick(Bank bank) {
        presenter.getBankLogin(bank);
    }

    public void connectToBank(Bank bank, BankLogin bankLogin) {
        // Reached only after the model matched a login whose name equals the bank's name.
        ScreenReporter.reportScreen("Wallet_Bank_Add_Bank_Connect_Bank");
        LocalyticsReporting.reportAddBankToWallet(bankLogin.getName(), bankLogin.getId());
        getNavigator().navigateTo(ConnectBankFrag.newInstance(bank.getId(), bankLogin.getId(), false), true);
    }

    public void bankUnsupported() {
        // The OK button has no listener and just closes the dialog; the presenter restores NORMAL
        // right after this call.
        new AlertDialog.Builder(getActivity(), R.style.DialogTheme)
                .setTitle(R.string.no_bank_title)
                .setMessage(R.string.no_bank_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void reportMissingBank() {
        // Passes the query the user last searched, not the bank list.
        getNavigator().navigateTo(ReportMissingBankFrag.newInstance(getLastBankSearchQuery()));
    }
}
