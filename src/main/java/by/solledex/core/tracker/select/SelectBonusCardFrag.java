/*
 * Screen that loads the customer's cards and opens the bonus offers for the one tapped.
 * setContentView builds a SelectBonusCardPresenter over a SelectBonusCardModel over
 * CustomerCardsV1Model. onStart attaches this fragment and requests the cards, and onStop detaches
 * it. The presenter calls back into showCustomerCards and showBonusOffers. The adapter calls
 * onCustomerCardClick, which passes the tapped card back to the presenter.
 */
package by.solledex.core.tracker.select;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import by.solledex.core.ListFrag;
import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.tracker.offers.BonusOffersFrag;
import by.solledex.core.wallet.cards.CustomerCardDetails;
import by.solledex.core.wallet.cards.CustomerCardV1;
import by.solledex.core.wallet.cards.CustomerCardsV1Model;

import java.util.List;

public class SelectBonusCardFrag extends ListFrag {

    private SelectBonusCardPresenter presenter;

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        super.setContentView(inflater, container, savedState);
        setTitle(getString(R.string.bonus_add));
        setNavigationMode(NavigationMode.BACK);
        CustomerCardsV1Model customerCardsV1Model = new CustomerCardsV1Model(WallabyApi.getApi());
        SelectBonusCardModel model = new SelectBonusCardModel(customerCardsV1Model);
        // The presenter is created here and used in onStart, so this setup has to run before
        // onStart.
        presenter = new SelectBonusCardPresenter(model);
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.attach(this);
        // Attach comes first because getCustomerCards sets the view mode straight away.
        presenter.getCustomerCards();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detach();
    }

    public void showCustomerCards(List<CustomerCardV1> customerCards) {
        // A new adapter is built for every list delivered, replacing whatever the RecyclerView
        // showed before.
        SelectBonusCardAdapter adapter = new SelectBonusCardAdapter(customerCards, this);
        recyclerView.setAdapter(adapter);
    }

    public void onCustomerCardClick(CustomerCardV1 customerCard) {
        presenter.getCustomerCardDetails(customerCard);
    }

    public void showBonusOffers(CustomerCardDetails customerCardDetails) {
        getNavigator().navigateTo(BonusOffersFrag.newInstance(customerCardDetails), true);
    }
}
