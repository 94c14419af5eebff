/*
 * Shown after a bank has been connected, offering to add another bank or to stop. Both the "no
 * more" button and the back key call returnToWallet. That method unwinds the navigator to
 * WalletFrag rather than stepping back into the finished connect form.
 */
package by.solledex.core.wallet.banks.connect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.ScrollableBaseFrag;
import by.solledex.core.wallet.WalletFrag;
import by.solledex.core.wallet.banks.add.popular.PopularBanksFrag;

public class ConnectMoreBanksFrag extends ScrollableBaseFrag {

    @Override
    public void setScrollableContentView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.frag_connect_more_banks, container);

        setTitle(getString(R.string.connect_more_banks_title));
        // The back key is handled by onBackPress below.
        setNavigationMode(NavigationMode.NONE);

        rootView.findViewById(R.id.connect_more_banks_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the popular-banks list, from which another bank can be connected.
                        getNavigator().navigateTo(new PopularBanksFrag(), true);
                    }
                });

        rootView.findViewById(R.id.connect_more_banks_no_more).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        returnToWallet();
                    }
                });
    }

    /**
     * Returns true after unwinding, marking the back press as consumed here.
     */
    @Override
    public boolean onBackPress() {
        returnToWallet();
        return true;
    }

    /**
     * The navigator is unwound to a screen of the given class, not by a fixed number of steps.
     */
    private void returnToWallet() {
        getNavigator().goBackTo(WalletFrag.class);
    }
}
