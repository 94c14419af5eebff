/*
 * Runs the screen for linking a card to one customer bank account. It reads the bank and account
 * from its arguments, then builds the adapter and a presenter over a model wired to the shared
 * API. From then on it acts as the presenter's view and receives result lists through
 * `showSearchResults`. The popular listing loads each time the fragment starts. Queries from the
 * search bar replace it with search results, and taps on rows navigate to card details or the
 * missing-card report.
 */
package by.solledex.core.wallet.banks.link;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.solledex.core.BaseFrag;
import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.SearchBarConfig;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.desk_reporting.missingcard.ReportMissingCardFrag;
import by.solledex.core.searchcards.CardV4;
import by.solledex.core.searchcards.CardsV4Model;
import by.solledex.core.wallet.banks.CustomerBank;
import by.solledex.core.wallet.banks.CustomerBankAccount;
import by.solledex.core.wallet.banks.CustomerBankModel;
import by.solledex.core.wallet.banks.link.details.LinkCardDetailsFrag;
import by.solledex.core.wallet.cards.CustomerCardsV1Model;

import java.util.List;

public class LinkCardFrag extends BaseFrag implements SearchBarConfig.OnSearchListener {
    private CustomerBank customerBank;
    private CustomerBankAccount account;
    private LinkCardPresenter presenter;
    private LinkCardAdapter adapter;
    /**
     * Keeps the last submitted search text so a missing-card report can carry it; it stays null
     * until a search is made.
     */
    private String query;

    /**
     * The bank and account travel as parcelable arguments so they are restored with the fragment
     * and read back in `setContentView`.
     */
    public static LinkCardFrag newInstance(CustomerBank customerBank,
                                           CustomerBankAccount account) {
        Bundle args = new Bundle();
        args.putParcelable("customer_bank", customerBank);
        args.putParcelable("customer_bank_account", account);

        LinkCardFrag fragment = new LinkCardFrag();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_link_card, parent);

        // Set toolbar properties
        setTitle(getString(R.string.link_card));
        setNavigationMode(NavigationMode.BACK);
        String hint = getString(R.string.card_name_or_first_six_numbers);
        setSearchBarConfig(new SearchBarConfig(hint, this));

        customerBank = getArguments().getParcelable("customer_bank");
        account = getArguments().getParcelable("customer_bank_account");

        TextView title = (TextView) rootView.findViewById(R.id.link_card_title);
        title.setText(account.getName() + " (" + account.getSuffix() + ")");

        TextView bankName = (TextView) rootView.findViewById(R.id.link_card_bank_name);
        bankName.setText(customerBank.getBank().getName());

        RecyclerView searchResults = (RecyclerView) rootView.findViewById(R.id.link_card_search_results);
        searchResults.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the bank's display name so popular and user headings can include it.
        adapter = new LinkCardAdapter(customerBank.getBank().getName(), this);
        searchResults.setAdapter(adapter);

        CardsV4Model cardsModel = new CardsV4Model(WallabyApi.getApi());
        CustomerCardsV1Model customerCardModel = new CustomerCardsV1Model(WallabyApi.getApi());
        CustomerBankModel customerBankModel = new CustomerBankModel(WallabyApi.getApi());
        // Each model is given the same API instance. `LinkCardModel` relies on the cards and
        // customer-card models for the popular listing, and on the bank model for reactivating an
        // account.
        LinkCardModel model = new LinkCardModel(WallabyApi.getApi(), cardsModel, customerCardModel, customerBankModel);

        // `onStart` relies on this presenter, so it has to be built here before the fragment
        // starts.
        this.presenter = new LinkCardPresenter(model);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Attaching before loading gives the presenter a view to set loading mode on;
        // `getPopularResults` uses it at once.
        presenter.attach(this);
        presenter.getPopularResults(customerBank);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Detaching when the fragment stops pairs with the attach in `onStart`. The popular list
        // is requested again on every start.
        presenter.detach();
    }

    public void showSearchResults(List<Object> results) {
        adapter.setResults(results);
    }

    @Override
    public void onSearch(String query) {
        // The query is saved before the request so a later missing-card report uses the text that
        // produced the current results.
        this.query = query;
        presenter.getSearchResults(customerBank, query);
    }

    public void onCardClick(CardV4 card) {
        getNavigator().navigateTo(LinkCardDetailsFrag.newInstance(card, customerBank, account), true);
    }

    public void reportMissingCard() {
        // Passes the last query, which is null if no search was made.
        getNavigator().navigateTo(ReportMissingCardFrag.newInstance(getString(R.string.title_report_missing_card), null, query), true);
    }
}
