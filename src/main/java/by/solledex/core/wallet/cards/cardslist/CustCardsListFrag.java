/*
 * Wallet screen listing the customer's cards, with pull-to-refresh, drag-to-reorder and
 * tap-to-open. setContentView builds the presenter, the adapter and the drag helper; onStart
 * attaches the presenter and fetches the cards, which come back through showCards. A reorder only
 * sets a flag, and the new order is sent from onStop or a refresh rather than after each swap.
 */
package by.solledex.core.wallet.cards.cardslist;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import by.solledex.core.ListFrag;
import by.solledex.core.R;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.ui.DraggableTouchHelper;
import by.solledex.core.ui.SpacingItemDecoration;
import by.solledex.core.wallet.cards.CustomerCardV1;
import by.solledex.core.wallet.cards.CustomerCardsV1Model;
import by.solledex.core.wallet.cards.carddetails.CustCardDetailsFrag;

import java.util.List;

public class CustCardsListFrag extends ListFrag implements WalletCardSwapListener, SwipeRefreshLayout.OnRefreshListener,
        CustCardClickListener {

    private CustCardListAdapter adapter;
    private CustCardsListPresenter presenter;
    private boolean cardOrderUpdated;

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setContentView(inflater, container, savedInstanceState);
        presenter = new CustCardsListPresenter(new CustomerCardsV1Model(WallabyApi.getApi()));

        allowToolbarUpdates(false);

        //Pull to refresh set up
        setOnRefreshListener(this);
        // The fragment serves as both the swap listener and the click listener.
        adapter = new CustCardListAdapter(this, this);
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new SpacingItemDecoration(getContext(), 8));
        // Connects the adapter's swap to drag gestures on the list.
        ItemTouchHelper.Callback callback = new DraggableTouchHelper(adapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        setSimpleEmptyText(getString(R.string.no_cards_added));
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.attach(this);
        presenter.fetchCards();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The order is reported before detach, and the flag is cleared so an unchanged order isn't
        // sent again on the next stop.
        if(cardOrderUpdated) {
            presenter.reportNewCardOrder(adapter.getOrderedCards());
            cardOrderUpdated = false;
        }
        presenter.detach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // When cards have been reordered, a pull sends that order instead of fetching, and the
        // indicator is stopped right away since no new data will arrive.
        if(cardOrderUpdated) {
            //sending the new card order to the backend
            presenter.reportNewCardOrder(adapter.getOrderedCards());
            refreshCompleted();
        } else {
            presenter.refreshCards();
        }
    }

    public void showCards(List<CustomerCardV1> customerCards) {
        adapter.addCards(customerCards);
    }

    @Override
    public void onCardsReordered() {
        cardOrderUpdated = true;
    }

    @Override
    public void onCardClickedInWallet(CustomerCardV1 customerCard) {
        getNavigator().navigateTo(CustCardDetailsFrag.newInstance(customerCard.getId()), true);
    }
}
