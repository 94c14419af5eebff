/*
 * Builds a two-tab wallet screen on top of TabFrag, with tab 0 showing the user's cards and tab 1
 * showing their banks. Each anonymous Screen supplies its tab title, a fresh content fragment and
 * the shared wallet menu. It also supplies a toolbar listener that pushes a search or add
 * fragment, and it reports a screen name when its tab is selected. create() stores the starting
 * tab in the fragment arguments, and getInitialScreenIndex() reads it back.
 */
package by.solledex.core.wallet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import by.solledex.core.R;
import by.solledex.core.TabFrag;
import by.solledex.core.reporting.ScreenReporter;
import by.solledex.core.searchnetworks.CardNetworkSearchFrag;
import by.solledex.core.wallet.banks.WalletBanksFrag;
import by.solledex.core.wallet.banks.add.popular.PopularBanksFrag;
import by.solledex.core.wallet.cards.cardslist.CustCardsListFrag;

public class WalletFrag extends TabFrag {
    /**
     * CARDS and BANKS are indexes into the array returned by getScreens, meant to be passed to
     * create().
     */
    public static final int CARDS = 0;
    public static final int BANKS = 1;

    private Screen cardsScreen = new Screen() {
        @Override
        public String getTitle() {
            return getString(R.string.cards_caps);
        }

        @Override
        public Fragment getFragment() {
            return new CustCardsListFrag();
        }

        @Override
        public int getMenu() {
            return R.menu.wallet;
        }

        @Override
        public Toolbar.OnMenuItemClickListener getMenuItemClickListener() {
            return new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The listener does not check which item was tapped, so any item in the wallet
                    // menu opens the card network search.
                    getNavigator().navigateTo(new CardNetworkSearchFrag(), true);
                    return true;
                }
            };
        }

        @Override
        public void selected() {
            ScreenReporter.reportScreen("Wallet_Cards");
        }
    };

    private Screen banksScreen = new Screen() {
        @Override
        public String getTitle() {
            return getString(R.string.banks_caps);
        }

        @Override
        public Fragment getFragment() {
            return new WalletBanksFrag();
        }

        @Override
        public int getMenu() {
            return R.menu.wallet;
        }

        @Override
        public Toolbar.OnMenuItemClickListener getMenuItemClickListener() {
            return new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Same menu resource as the cards tab, but here any item opens the popular
                    // banks list instead.
                    getNavigator().navigateTo(new PopularBanksFrag(), true);
                    return true;
                }
            };
        }

        @Override
        public void selected() {
            ScreenReporter.reportScreen("Wallet_Banks");
        }
    };

    /**
     * The position goes into the arguments bundle rather than a field because Android keeps
     * arguments when it recreates the fragment.
     */
    public static Fragment create(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        Fragment fragment = new WalletFrag();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Screen[] getScreens() {
        // Array order decides the tab indexes, so it must stay in step with CARDS (0) and BANKS
        // (1).
        return new Screen[] {cardsScreen, banksScreen};
    }

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup viewGroup,
                               Bundle savedInstanceState) {
        super.setContentView(inflater, viewGroup, savedInstanceState);
        // Runs after the base class has built its content, then sets the overall wallet title.
        setTitle(getString(R.string.wallet_title));
    }

    @Override
    public int getInitialScreenIndex() {
        // Relies on create() having set the arguments; a WalletFrag made with the plain
        // constructor has no bundle to read.
        return getArguments().getInt("position");
    }
}
