/*
 * Lists the logins of one bank so the user can pick one, then opens the connect screen for that
 * bank and login. The bank and its logins are kept in the fragment arguments, which survive
 * recreation.
 */
package by.solledex.core.wallet.banks.add.logins;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import by.solledex.core.ListFrag;
import by.solledex.core.NavigationMode;
import by.solledex.core.reporting.LocalyticsReporting;
import by.solledex.core.reporting.ScreenReporter;
import by.solledex.core.wallet.banks.Bank;
import by.solledex.core.wallet.banks.connect.ConnectBankFrag;

import java.util.ArrayList;
import java.util.List;

public class BankLoginsFrag extends ListFrag {

    public static BankLoginsFrag newInstance(Bank bank, List<BankLogin> bankLogins) {
        Bundle args = new Bundle();
        args.putParcelable("bank", bank);
        // putParcelableArrayList needs an ArrayList, so the given List is copied into one;
        // BankLogin is Parcelable for this.
        args.putParcelableArrayList("bank_logins", new ArrayList<>(bankLogins));

        BankLoginsFrag frag = new BankLoginsFrag();
        frag.setArguments(args);
        return frag;
    }

    private Bank bank;

    @SuppressWarnings("unchecked")
    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setContentView(inflater, container, savedInstanceState);

        setNavigationMode(NavigationMode.BACK);

        // bank is set only here, so onBankLoginClick relies on setContentView having run first.
        bank = getArguments().getParcelable("bank");
        List<BankLogin> bankLogins = getArguments().getParcelableArrayList("bank_logins");

        recyclerView.setAdapter(new BankLoginsAdapter(bankLogins, this));
    }

    public void onBankLoginClick(BankLogin bankLogin) {
        // The screen report and analytics event are sent before navigating, and the connect screen
        // receives both ids.
        ScreenReporter.reportScreen("Wallet_Bank_Add_Bank_Connect_Bank");
        LocalyticsReporting.reportAddBankToWallet(bankLogin.getName(), bankLogin.getId());

        getNavigator().navigateTo(ConnectBankFrag.newInstance(bank.getId(), bankLogin.getId(), false), true);
    }
}
