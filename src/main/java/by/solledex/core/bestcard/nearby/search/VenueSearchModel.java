/*
 * Supplies the search screen with data held through WallabyApi: category names from the taxonomy
 * list, and recent searches and locations kept as history lists in the cache. commitSearch stores
 * the current query, adds a category code when the find text names a known category, and pushes
 * both texts into their histories. The getters read that stored query back and fall back to the
 * defaults given at construction. The name-to-code map is filled only by fetchCategories, so a
 * category code is attached only after this instance has loaded the categories.
 */
package by.solledex.core.bestcard.nearby.search;

import android.support.annotation.Nullable;

import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.ExpiringList;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.other.Log;
import by.solledex.core.other.MappedPairs;
import by.solledex.core.other.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VenueSearchModel {
    private static final String TAG = VenueSearchModel.class.getSimpleName();

    private WallabyApi api;
    private String defaultSearch;
    private String defaultLocation;
    /**
     * Maps category name to taxonomy code as read from the taxonomy list; a repeated name keeps
     * the last code seen.
     */
    private Map<String, String> categories;

    public VenueSearchModel(WallabyApi api, String defaultSearch, String defaultLocation) {
        this.categories = new HashMap<>();
        this.api = api;
        this.defaultSearch = defaultSearch;
        this.defaultLocation = defaultLocation;
    }

    public void fetchCategories(final CategoryCallback callback) {
        ExpiringList<JSONObject> data = api.getListFromCache(EndpointDefs.TAXONOMY_LIST());

        if (data == null) {
            // Not cached yet: load it, then try again
            api.getFromInternet(EndpointDefs.TAXONOMY_LIST(), new Runnable() {
                @Override
                public void run() {
                    // The retry reads the cache again, so the callback fires only once the list is
                    // present.
                    fetchCategories(callback);
                }
            });
        } else {
            List<String> categoryNames = new ArrayList<>();

            for (int i = 0; i < data.getList().size(); i++) {
                try {
                    // Each entry is parsed back from its string form. An entry without
                    // categoryName is logged and skipped. One with a name but no taxonomyCode
                    // still appears in the returned list but gets no code in the map, because the
                    // name is added before the code is read.
                    JSONObject jsonObject = new JSONObject(String.valueOf(data.get(i)));
                    String name = jsonObject.getString("categoryName");
                    categoryNames.add(name);
                    categories.put(name, jsonObject.getString("taxonomyCode"));
                } catch (JSONException e) {
                    Log.e(TAG, Util.getStackTrace(e));
                }
            }

            callback.onCompleted(categoryNames);
        }
    }

    public void fetchRecentSearches(RecentSearchesCallback callback) {
        List<String> recentSearches = new ArrayList<>();
        ExpiringList<JSONObject> data = api.getListFromCache(EndpointDefs.RECENT_SEARCHES());

        // With nothing cached the callback gets an empty list; it is called synchronously either
        // way.
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                recentSearches.add(String.valueOf(data.get(i)));
            }
        }

        callback.onCompleted(recentSearches);
    }

    public void fetchRecentLocationNames(RecentLocationsCallback callback) {
        List<String> recentLocations = new ArrayList<>();
        ExpiringList<JSONObject> data = api.getListFromCache(EndpointDefs.RECENT_LOCATIONS());

        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                recentLocations.add(String.valueOf(data.get(i)));
            }
        }

        callback.onCompleted(recentLocations);
    }

    public void commitSearch(String findEntry, String nearEntry) {
        MappedPairs data = new MappedPairs();
        data.put("findEntry", findEntry);
        data.put("nearEntry", nearEntry);

        // The match is an exact, case-sensitive map lookup: with "Dining" mapped to "123", a find
        // text of "Dining" stores categoryId "123", while "dining" stores none.
        if (categories.containsKey(findEntry)) {
            data.put("categoryId", String.valueOf(categories.get(findEntry)));
        }

        addSearchItemToHistory(findEntry);
        addLocationToHistory(nearEntry);

        // updateMapEndpoint merges into the stored map, so the last query is dropped first: a
        // categoryId it held must not outlive it.
        api.forget(EndpointDefs.NEARBY_SEARCH_QUERY());
        api.updateMapEndpoint(EndpointDefs.NEARBY_SEARCH_QUERY(), data);
    }

    public String getSearchItem() {
        return getValueFromSearchQuery("findEntry", defaultSearch);
    }

    public String getLocationItem() {
        return getValueFromSearchQuery("nearEntry", defaultLocation);
    }

    @Nullable
    public String getCategoryId() {
        // Null when nothing has been committed or the last committed find text was not a known
        // category.
        return getValueFromSearchQuery("categoryId", null);
    }

    public String getDefaultSearch() {
        return defaultSearch;
    }

    public String getDefaultLocation() {
        return defaultLocation;
    }

    /**
     * For findEntry "Pizza" and nearEntry "Downtown" this gives "Pizza, Downtown".
     */
    public String getSearchQueryDisplay() {
        return getSearchItem() + ", " + getLocationItem();
    }

    private void addSearchItemToHistory(String item) {
        saveToHistory(EndpointDefs.RECENT_SEARCHES(), item, defaultSearch);
    }

    private void addLocationToHistory(String location) {
        saveToHistory(EndpointDefs.RECENT_LOCATIONS(), location, defaultLocation);
    }

    private void saveToHistory(Endpoint endpoint, String item, String defaultValue) {
        ExpiringList<JSONObject> data = api.getListFromCache(endpoint);

        // A new history starts with the default value in it so the default stays available as an
        // entry: saving "Pizza" to an empty search history gives "Pizza" followed by the default.
        if (data == null) {
            data = new ExpiringList<>();
            data.add(defaultValue);
        }

        // Move the item to the front of the history
        if (data.getList().contains(item)) {
            // Removing the earlier copy keeps the item from being listed twice: with history B, A,
            // saving A leaves A, B.
            data.getList().remove(item);
        }

        data.addToFront(item);

        // The whole list is written back to the endpoint after each change.
        api.updateListEndpoint(endpoint, data);
    }

    /**
     * The stored query map is read on every call, so the getters reflect the latest commitSearch.
     */
    private String getValueFromSearchQuery(String key, String defaultValue) {
        String value = defaultValue;
        MappedPairs searchData = api.getMapFromCache(EndpointDefs.NEARBY_SEARCH_QUERY());

        if (searchData != null && searchData.containsKey(key)) {
            value = searchData.get(key);
        }

        return value;
    }

    /**
     * Each callback receives a newly built list, which the receiver may modify.
     */
    public interface CategoryCallback {
        void onCompleted(List<String> categoryNames);
    }

    public interface RecentSearchesCallback {
        void onCompleted(List<String> recentSearches);
    }

    public interface RecentLocationsCallback {
        void onCompleted(List<String> recentLocations);
    }
}
