/*
 * Hosts the online-merchant search screen and connects the search bar, the adapter and the
 * presenter. Each start attaches the presenter and runs a search with a null query. Typed queries
 * go through onSearch, which records the query before searching. When results arrive, a null query
 * marks them as popular for the adapter's footer. Merchant clicks open the details screen, and the
 * footer can open a report page that receives the current query.
 */
package by.solledex.core.bestcard.online.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import by.solledex.core.ListFrag;
import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.SearchBarConfig;
import by.solledex.core.bestcard.details.online.OnlineDetailsFrag;
import by.solledex.core.bestcard.online.Merchant;
import by.solledex.core.bestcard.online.MerchantModel;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.desk_reporting.ReportMissingSiteFrag;
import by.solledex.core.reporting.LocalyticsReporting;
import by.solledex.core.reporting.ScreenReporter;

import java.util.List;

public class OnlineSearchFrag extends ListFrag implements SearchBarConfig.OnSearchListener {

    private OnlineSearchAdapter adapter;
    private OnlineSearchPresenter presenter;
    /**
     * Last submitted search text. It stays null until the user searches, and its null state is
     * what showSearchResults passes to the adapter as the popular flag.
     */
    private String query;

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setContentView(inflater, container, savedInstanceState);

        ScreenReporter.reportScreen("Best_Card_Online_Merchant_Search_Results");

        setTitle(getString(R.string.search_online));
        setNavigationMode(NavigationMode.BACK);
        setSearchBarConfig(new SearchBarConfig(getString(R.string.search_online), this));

        // The adapter calls back into this fragment for merchant clicks, footer clicks and
        // triggerSearchView.
        adapter = new OnlineSearchAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);

        MerchantModel model = new MerchantModel(WallabyApi.getApi());
        presenter = new OnlineSearchPresenter(model);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter is attached before the search because performSearch sets the view mode on
        // the view right away.
        presenter.attach(this);
        // A null query loads the list shown before any text is typed.
        presenter.performSearch(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detach();
    }

    @Override
    public void onSearch(String query) {
        LocalyticsReporting.reportSearchResults("best_card_online");
        // The query is stored before the search is started, so the results are labelled using this
        // query.
        this.query = query;
        presenter.performSearch(query);
    }

    public void showSearchResults(List<Merchant> merchants) {
        adapter.setMerchants(merchants, query == null);
    }

    public void onMerchantClick(Merchant merchant) {
        getNavigator().navigateTo(OnlineDetailsFrag.newInstance(merchant), true);
    }

    public void onMerchantNotSeenClick() {
        // Passes along the last search text, which is null if the user never searched.
        getNavigator().navigateTo(ReportMissingSiteFrag.newInstance(query));
    }
}
