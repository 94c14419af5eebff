/*
 * Screen for adding a card: it lists card networks to pick from and offers a search bar for card
 * names. Picking a network or submitting a query opens CardSearchResultsFrag with that network or
 * that text. The presenter is attached and asked to load networks on every start, and it is
 * detached on stop.
 */
package by.solledex.core.searchnetworks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import by.solledex.core.ListFrag;
import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.SearchBarConfig;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.reporting.ScreenReporter;
import by.solledex.core.searchcards.CardSearchResultsFrag;

import java.util.List;

public class CardNetworkSearchFrag extends ListFrag implements CardNetworkSearchView,
        SearchBarConfig.OnSearchListener, CardNetworkSearchAdapter.OnNetworkClickListener {

    private CardNetworkSearchPresenter presenter;
    private CardNetworkSearchAdapter adapter;

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setContentView(inflater, container, savedInstanceState);
        ScreenReporter.reportScreen("Add_Card");
        adapter = new CardNetworkSearchAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setPadding(0, 0, 0, 0);

        setTitle(getString(R.string.add_card));
        setNavigationMode(NavigationMode.BACK);
        // Fills the empty view, which appears when loading fails and the presenter switches to
        // ViewMode.EMPTY.
        inflater.inflate(R.layout.empty_view_check_internet_conn, getEmptyView());
        presenter = new CardNetworkSearchPresenter(new CardNetworksModel(WallabyApi.getApi()));
        String searchHint = getString(R.string.search) + " " + getString(R.string.card_names);
        setSearchBarConfig(new SearchBarConfig(searchHint, this));
    }

    @Override
    public void onSearch(String query) {
        // Null or empty queries are ignored, so the results screen never opens with a blank
        // filter.
        if (query != null && query.isEmpty() == false) {
            showCardSearchResults(query);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attach must come first, because getCardNetworks sets the loading mode on the view
        // straight away.
        presenter.attach(this);
        presenter.getCardNetworks();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detach();
    }

    @Override
    public void showNetworks(List<CardNetwork> cardNetworksList) {
        adapter.setCardNetworksList(cardNetworksList);
    }

    @Override
    public void showCardSearchResults(String cardSearchFilter) {
        getNavigator().navigateTo(CardSearchResultsFrag.newInstance(cardSearchFilter),true);
    }

    @Override
    public void onNetworkClick(CardNetwork cardNetwork) {
        getNavigator().navigateTo(CardSearchResultsFrag.newInstance(cardNetwork), true);
    }

}
