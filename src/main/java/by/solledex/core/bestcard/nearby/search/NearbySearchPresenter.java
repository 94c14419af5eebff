/*
 * Connects the search fragment to VenueSearchModel. Each fetch asks the model for a list and
 * passes the result to the matching show method on the fragment, and performSearch commits the
 * query and then tells the fragment to finish.
 */
package by.solledex.core.bestcard.nearby.search;

import by.solledex.core.BasePresenter;

import java.util.List;

public class NearbySearchPresenter extends BasePresenter<NearbySearchFrag> {
    private VenueSearchModel model;

    public NearbySearchPresenter(VenueSearchModel model) {
        this.model = model;
    }

    public void fetchCategoryNames() {
        model.fetchCategories(new VenueSearchModel.CategoryCallback() {
            @Override
            public void onCompleted(final List<String> categoryNames) {
                // The model may answer later, after a network load of the taxonomy list, so the
                // view update goes through enqueueViewOperation instead of using view inside the
                // callback.
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showCategoryNames(categoryNames);
                    }
                });
            }
        });
    }

    /**
     * Recent searches are read from the cache, so the model calls back before this method returns.
     */
    public void fetchRecentSearches() {
        model.fetchRecentSearches(new VenueSearchModel.RecentSearchesCallback() {
            @Override
            public void onCompleted(final List<String> recentSearches) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showRecentSearches(recentSearches);
                    }
                });
            }
        });
    }

    public void fetchRecentLocationNames() {
        model.fetchRecentLocationNames(new VenueSearchModel.RecentLocationsCallback() {
            @Override
            public void onCompleted(final List<String> recentLocations) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showRecentLocationNames(recentLocations);
                    }
                });
            }
        });
    }

    /**
     * Unlike the fetches, this uses view directly and synchronously, right after the model has
     * stored the query and history; it is called from the fragment's own input handlers.
     */
    public void performSearch(String findEntry, String nearEntry) {
        model.commitSearch(findEntry, nearEntry);
        view.showSearchResults();
    }
}
