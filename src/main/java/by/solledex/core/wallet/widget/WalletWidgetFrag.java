/*
 * A home-screen widget that lists the user's wallet cards. setContentView sets the title, the
 * view-all button and the empty text, and builds a presenter over a card model backed by
 * WallabyApi. The presenter is attached and asked for cards on every onStart and detached on
 * onStop, so cards are fetched again each time the fragment starts. The presenter calls showCards
 * and setViewMode back on this fragment. Row taps from the adapter arrive through onCardClicked.
 */
package by.solledex.core.wallet.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import by.solledex.core.R;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.home.WidgetListFrag;
import by.solledex.core.reporting.LocalyticsReporting;
import by.solledex.core.wallet.WalletFrag;
import by.solledex.core.wallet.cards.CustomerCardV1;
import by.solledex.core.wallet.cards.CustomerCardsV1Model;
import by.solledex.core.wallet.cards.carddetails.CustCardDetailsFrag;

import java.util.List;

public class WalletWidgetFrag extends WidgetListFrag {
    private WalletWidgetPresenter presenter;

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.setContentView(inflater, parent, savedInstanceState);
        this.setTitle(getString(R.string.wallet_title));
        // View all sends two analytics events, then opens the wallet screen on its cards tab.
        this.setButtonActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalyticsReporting.reportHome("widget_wallet_view_all");
                LocalyticsReporting.reportWallet("widget_wallet", "cards");
                getNavigator().navigateTo(WalletFrag.create(WalletFrag.CARDS), true);
            }
        });
        this.setSimpleEmptyText(getString(R.string.no_cards_added));
        CustomerCardsV1Model model = new CustomerCardsV1Model(WallabyApi.getApi());
        // The presenter is only created here, so setContentView must run before onStart, which
        // attaches it and calls getCards.
        presenter = new WalletWidgetPresenter(model);
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.attach(this);
        presenter.getCards();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detach();
    }

    /**
     * Each call sets a new adapter rather than updating the old one, so every fetch rebuilds all
     * rows.
     */
    public void showCards(List<CustomerCardV1> cards){
        this.recyclerView.setAdapter(new WalletWidgetAdapter(cards,this));
    }

    /**
     * Reached from the adapter's row click listener; only the card id is passed on to the details
     * screen.
     */
    public void onCardClicked(CustomerCardV1 card) {
        getNavigator().navigateTo(CustCardDetailsFrag.newInstance(card.getId()), true);
    }
}
