/*
 * Lists cards, either for one card network or for a typed search term, and lets the user add a
 * card, see that it is already owned, widen the search or report a missing card. Each factory
 * stores only one of two argument keys, and the getters return null for the absent one; that null
 * decides the path taken in onStart, onRefresh and the hint text. The presenter is attached in
 * onStart and detached in onStop. Between those calls it answers through showCardSearchResult or
 * showNetworkCards. Each of those appends one special row and swaps in a fresh adapter.
 */
package by.solledex.core.searchcards;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import by.solledex.core.ListFrag;
import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.SearchBarConfig;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.desk_reporting.missingcard.ReportMissingCardFrag;
import by.solledex.core.reporting.LocalyticsReporting;
import by.solledex.core.reporting.ScreenReporter;
import by.solledex.core.searchnetworks.CardNetwork;
import by.solledex.core.wallet.cards.CustomerCardV1;
import by.solledex.core.wallet_onboarding.carddetails.CardDetailsFrag;

import java.util.List;

/**
 * Displays the search results based on the search string or the selected card network.
 */

public class CardSearchResultsFrag extends ListFrag
        implements CardSearchView,
        SearchBarConfig.OnSearchListener,
        CardSearchAdapter.CardClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private CardSearchResultsPresenter presenter;
    private CardSearchAdapter adapter;
    private static String cardSearchFilter;

    public static CardSearchResultsFrag newInstance(CardNetwork cardNetwork) {
        CardSearchResultsFrag instance = new CardSearchResultsFrag();
        Bundle args = new Bundle();
        args.putParcelable("cardNetwork", cardNetwork);
        instance.setArguments(args);
        return instance;
    }

    public static CardSearchResultsFrag newInstance(final String cardSearchTerm) {
        CardSearchResultsFrag instance = new CardSearchResultsFrag();
        Bundle args = new Bundle();
        args.putString("card_search_filter", cardSearchTerm);
        instance.setArguments(args);
        return instance;
    }

    /**
     * This is null when the screen was opened by search term, which several methods below use as a
     * branch test.
     */
    public CardNetwork getCardNetwork() {
        return getArguments().containsKey("cardNetwork") ? (CardNetwork) getArguments().getParcelable("cardNetwork") : null;
    }

    public String getCardSearchFilter() {
        return getArguments().containsKey("card_search_filter") ? getArguments().getString("card_search_filter") : null;
    }

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.setContentView(inflater, parent, savedInstanceState);

        // reports this screen
        ScreenReporter.reportScreen("Add_Card_Search_Results");

        // Set default search hint based on card network search type
        String searchStr;
        // In the network path the hint is three pieces joined with single spaces: the "search"
        // string, the network name and the "card names" string.
        if (getCardNetwork() != null) {
            searchStr = getString(R.string.search) + " " + getCardNetwork().getName() + " " + getString(R.string.card_names);
        } else {
            searchStr = getString(R.string.card_name_or_first_six_numbers);
        }

        setSearchBarConfig(new SearchBarConfig(searchStr, this));
        inflater.inflate(R.layout.empty_view_check_internet_conn, getEmptyView());

        // The adapter starts with no lists so the recycler has an adapter before any results
        // exist; getItemCount treats the null list as zero rows.
        adapter = new CardSearchAdapter(this, null, null);

        recyclerView.setAdapter(adapter);
        recyclerView.requestLayout();

        setNavigationMode(NavigationMode.BACK);

        setOnRefreshListener(this);

        presenter = new CardSearchResultsPresenter(new CardsV4Model(WallabyApi.getApi()));
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.attach(this);

        // A search term wins over a network. The network path assumes the network argument exists,
        // since getName is called on it.
        if (getCardSearchFilter() != null) { // When a non-null value is passed as cardSearchTerm, the card search is initiated from the search bar, which shows the search bar at top
            triggerSearchView();
            presenter.getCardsBySearchTerm(getCardSearchFilter());
        } else { // When searching for a network card, title is the name of the network.
            setTitle(getCardNetwork().getName());
            presenter.getCardsForSelectedNetwork(getCardNetwork());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detach();
    }

    @Override
    public void showCardSearchResult(List<CardV4> cardsList, List<CustomerCardV1> cardsInWallet, String searchString) {
        // report the search results event
        LocalyticsReporting.reportSearchResults("add_card");

        // This adds to the list the presenter passed in, so the "-2" report row always comes last
        // in search results.
        cardsList.add(generateReportMissingCard());
        // A new adapter replaces the old one rather than updating it, so each result set rebinds
        // the whole list.
        adapter = new CardSearchAdapter(this, cardsList, cardsInWallet);
        recyclerView.setAdapter(adapter);
    }

    public void showNetworkCards(List<CardV4> cardsList, List<CustomerCardV1> cardsInWallet, CardNetwork cardNetwork) {
        // Network listings end with the "-1" row, which opens the search bar instead of the report
        // screen.
        cardsList.add(generateSearchNetworkForCard());
        adapter = new CardSearchAdapter(this, cardsList, cardsInWallet);
        recyclerView.setAdapter(adapter);
    }

    public CardV4 generateReportMissingCard() {
        CardV4 card = new CardV4();
        card.setId("-2");
        // Name and description get the same text, so the row's title and subtitle match.
        card.setName(getString(R.string.this_card_is_not_listed)); // used to display the button text
        card.setDescription(getString(R.string.this_card_is_not_listed)); // used to display the button text
        card.setSubstituteCardIcon(R.drawable.missing_card);
        // On the search-term path this network is null. That is fine here, because the adapter
        // never reads the network of a "-2" row.
        card.setCardNetwork(getCardNetwork());
        return card;
    }

    public CardV4 generateSearchNetworkForCard() {
        String cardDesc = getString(R.string.search_all) + " " + getCardNetwork().getName() + " " + getString(R.string.cards);
        // The "-1" id is what the adapter checks to give this row the search-bar click. This
        // method reads the network name, so it is only called on the network path.
        return new CardV4(null, "-1", getString(R.string.dont_see_card), cardDesc, null, R.drawable.search_all, getCardNetwork(), null);
    }

    @Override
    public void onRefresh() {
        // Refresh re-queries the same source that onStart chose, using the same null test.
        if (getCardSearchFilter() != null) {
            presenter.refreshCardSearch(getCardSearchFilter());
        } else {
            presenter.refreshCardsForSelectedNetwork(getCardNetwork());
        }
    }

    @Override
    public void onSearch(String search) {
        // Null or empty input is ignored. Otherwise the typed term becomes the title, and the
        // results replace the current list through showCardSearchResult.
        if (search != null && !search.isEmpty()) {
            setTitle(search);
            presenter.getCardsBySearchTerm(search);
        }
    }

    @Override
    public void onCardClick(CardV4 card) {
        getNavigator().navigateTo(CardDetailsFrag.newInstance(card), true);
    }

    @Override
    public void onCardNotSeenClick() {
        triggerSearchView();
    }

    @Override
    public void onReportMissingCardClick() {
        // Only one of the network name and the search filter is non-null, depending on which
        // factory opened this screen; both are passed on as they are.
        String cardNetworkName = getCardNetwork() != null ? getCardNetwork().getName() : null;

        getNavigator().navigateTo(ReportMissingCardFrag.newInstance(getString(R.string.title_report_missing_card),
                cardNetworkName, getCardSearchFilter()), true);
    }

    @Override
    public void onCustomerCardClick(CardV4 card) {
        // The dialog only informs. Its single button has an empty handler, so tapping it just
        // dismisses the dialog without navigating.
        new AlertDialog.Builder(getContext(), R.style.DialogTheme)
                .setTitle(getString(R.string.card_already_added))
                .setMessage("This card has already been added to your wallet.")
                .setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }
}
