/*
 * Runs the nearby merchant search screen, with one text field for what to find, one for where, and
 * a list under them whose contents depend on which field has focus. On start the presenter is
 * attached and category names are loaded, and focusing a field swaps the list to recent searches
 * or recent locations. Tapping an entry fills the focused field. A search can come from the
 * toolbar item, the keyboard search action or a category tap, and it goes through the presenter to
 * the model, which stores the query, after which the fragment reports it and navigates back. The
 * presenter holds this fragment only between onStart and onStop.
 */
package by.solledex.core.bestcard.nearby.search;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import by.solledex.core.BaseFrag;
import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.reporting.LocalyticsReporting;
import by.solledex.core.reporting.ScreenReporter;

import java.util.Collections;
import java.util.List;

public class NearbySearchFrag extends BaseFrag {
    /**
     * Black is used for category entries and the app colour for recent searches and locations, so
     * the text colour shows which kind of list is on screen.
     */
    private int blackTextColor;
    private int tomatoTextColor;

    private String allCategories;
    private EditText findEntry;
    private EditText nearEntry;
    /**
     * True while the list holds categories, in which case tapping an entry starts a search at once
     * instead of only filling a field.
     */
    private boolean categoryMode;
    private NearbySearchAdapter adapter;
    private NearbySearchPresenter presenter;
    private TextView listEntryType;

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_nearby_search, parent);
        ScreenReporter.reportScreen("Best_Card_Merchant_Search_Results");

        setTitle(getString(R.string.search));
        setNavigationMode(NavigationMode.BACK);
        setMenu(R.menu.search);
        // The toolbar search item runs the same search as the keyboard action, using whatever text
        // both fields hold.
        setMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                NearbySearchFrag.this.performSearch();
                return true;
            }
        });

        findEntry = (EditText) view.findViewById(R.id.find_entry);
        nearEntry = (EditText) view.findViewById(R.id.near_entry);
        RecyclerView listEntries = (RecyclerView) view.findViewById(R.id.list_entries);
        listEntryType = (TextView) view.findViewById(R.id.list_entry_type);
        blackTextColor = ContextCompat.getColor(getContext(), R.color.black);
        tomatoTextColor = ContextCompat.getColor(getContext(), R.color.app_color);

        String defaultSearch = getString(R.string.nearby_search_all_categories);
        String defaultLocation = getString(R.string.nearby_search_current_location);

        // The model gets the two default strings so its getters fall back to them when no query
        // has been committed yet; the find field's default is the same resource as allCategories.
        VenueSearchModel model = new VenueSearchModel(WallabyApi.getApi(), defaultSearch, defaultLocation);
        presenter = new NearbySearchPresenter(model);

        allCategories = getString(R.string.nearby_search_all_categories);

        listEntries.setLayoutManager(new LinearLayoutManager(getContext()));

        // Until category names arrive after onStart, the list shows only the all-categories entry.
        List<String> defaultEntries = Collections.singletonList(allCategories);
        adapter = new NearbySearchAdapter(defaultEntries, blackTextColor, this);
        listEntries.setAdapter(adapter);

        // Prefilled with the last committed find text, or the default when none is stored.
        findEntry.setText(model.getSearchItem());
        findEntry.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                // Only gaining focus reloads the list; losing focus leaves the current entries
                // shown.
                if (focused) {
                    listEntryType.setText(R.string.nearby_search_recent_searches);
                    presenter.fetchRecentSearches();
                }
            }
        });

        nearEntry.setText(model.getLocationItem());
        nearEntry.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (focused) {
                    listEntryType.setText(R.string.nearby_search_recent_locations);
                    presenter.fetchRecentLocationNames();
                }
            }
        });

        SearchActionListener searchActionListener = new SearchActionListener();
        findEntry.setOnEditorActionListener(searchActionListener);
        nearEntry.setOnEditorActionListener(searchActionListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.attach(this);
        // Categories are requested on every start, so coming back to this screen puts the list
        // back into category mode.
        presenter.fetchCategoryNames();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detach();
    }

    public void showCategoryNames(List<String> categories) {
        categoryMode = true;
        // The all-categories entry is inserted first, which needs a mutable list; the model builds
        // a fresh ArrayList for each call.
        categories.add(0, allCategories);
        adapter.setTextColor(blackTextColor);
        adapter.addEntries(categories);
    }

    public void showRecentSearches(List<String> searches) {
        categoryMode = false;
        adapter.setTextColor(tomatoTextColor);
        adapter.addEntries(searches);
    }

    public void showRecentLocationNames(List<String> locations) {
        categoryMode = false;
        adapter.setTextColor(tomatoTextColor);
        adapter.addEntries(locations);
    }

    /**
     * Called by the presenter once the query is committed; it reports the search and then pops
     * this screen.
     */
    public void showSearchResults() {
        LocalyticsReporting.reportSearchResults("best_card_nearby");
        getNavigator().pressBack();
    }

    /**
     * Writes the tapped text into the location field if it has focus and otherwise into the find
     * field, so a tap with no field focused lands in the find field. Recent entries only fill the
     * field, while category entries also start the search straight away.
     */
    public void entryClicked(String entry) {
        if (nearEntry.hasFocus()) {
            nearEntry.setText(entry);
        } else {
            findEntry.setText(entry);
        }

        if (categoryMode) {
            performSearch();
        }
    }

    private void performSearch() {
        presenter.performSearch(findEntry.getText().toString(), nearEntry.getText().toString());
    }

    private class SearchActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            boolean outcome = false;

            // Only the keyboard's search action is consumed; returning false for any other action
            // leaves it to the editor's default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                NearbySearchFrag.this.performSearch();
                outcome = true;
            }

            return outcome;
        }
    }
}
