package by.solledex.core.bestcard.categories;

import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.ExpiringList;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.internet.Internet;
import by.solledex.core.other.Log;
import by.solledex.core.other.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryInteractorImpl implements CategoryInteractor {

    private static final String TAG = CategoryInteractorImpl.class.getSimpleName();

    private WallabyApi api;
    private List<Category> categories; // Store them locally so that positions can be updated

    public CategoryInteractorImpl(WallabyApi api)
    {
        this.api = api;
    }

    @Override
    public void fetchCategories(final OnCategoriesFetchedListener listener) {

        // A cache miss triggers a network load, and then this method runs again; if the load keeps
        // failing to fill the cache, it keeps retrying.
        ExpiringList<JSONObject> rawCategories = api.getListFromCache(EndpointDefs.CATEGORIES_ORDER());
        if (rawCategories == null) {
            // Request network data - retry once the network load is complete
            api.getFromInternet(EndpointDefs.CATEGORIES_ORDER(), new Runnable() {
                @Override public void run() {
                    fetchCategories(listener);
                }
            });

        } else {
            List<Category> orderedCategories = new ArrayList<>();
            for (int x=0; x < rawCategories.getList().size(); x++) {
                try {
                    // Each entry is re-parsed from its string form, so a cached String or
                    // JSONObject both work; a bad entry is logged and skipped.
                    JSONObject categoryJson = new JSONObject(String.valueOf(rawCategories.getList().get(x)));
                    Category category = Category.fromJson(categoryJson);
                    orderedCategories.add(category);
                } catch (JSONException e) {
                    Log.e(TAG, "Could not parse category data: " + Util.getStackTrace(e));
                }
            }

            if (orderedCategories.isEmpty()) {
                listener.onNoCategoriesAvailable();
            } else {
                // Sorted by the server's "position" field, ascending.
                Collections.sort(orderedCategories);
                fetchCreditOffers(orderedCategories, listener);
            }
        }
    }

    /* Fetch the list of credit cards for each category. Combine them with their respective categories. */
    private void fetchCreditOffers(final List<Category> orderedCategories, final CategoryInteractor.OnCategoriesFetchedListener listener) {
        // Same fetch-from-cache-or-load-then-retry pattern as fetchCategories.
        ExpiringList<JSONObject> rawCreditOffers = api.getListFromCache(EndpointDefs.CATEGORIES_DATA());

        if (rawCreditOffers == null) {
            api.getFromInternet(EndpointDefs.CATEGORIES_DATA(), new Runnable() {
                @Override public void run() {
                    fetchCreditOffers(orderedCategories, listener);
                }
            });
        } else {
            orderCardsInCategoriesByRank(orderedCategories, rawCreditOffers.getList(), listener);
        }
    }

    /**
     * Rebuilds each category's "customerCcRank" array with every card placed at the index given by
     * its "recipeRank". For example, ranks 2, 0, 1 become the order 0, 1, 2. Missing ranks leave
     * null gaps, which CategoryCreditOffers.fromJson skips.
     */
    private void orderCardsInCategoriesByRank(List<Category> orderedCategories,
            List<JSONObject> rawCreditOffers, OnCategoriesFetchedListener listener)
    {
        int creditCardSize = rawCreditOffers.size();
        List<JSONObject> orderedJsonCards = new ArrayList<JSONObject>();
        for (int i=0; i<creditCardSize; i++)
        {
            // Ugly edit alert: We need compare JSONObjects and re-order them
            JSONObject rawCreditOffersJsonObjectUnsorted = null;
            JSONObject rawCreditOffersJsonObjectSorted = null;
            try {
                // Unsorted object is used to get arrays which we will then place in the correct position of the sorted object
                rawCreditOffersJsonObjectUnsorted = new JSONObject(String.valueOf(rawCreditOffers.get(i)));
                rawCreditOffersJsonObjectSorted = new JSONObject(String.valueOf(rawCreditOffers.get(i)));
                rawCreditOffersJsonObjectSorted.remove("customerCcRank");
                JSONArray ccArray = new JSONArray();
                int arrayLength = rawCreditOffersJsonObjectUnsorted.getJSONArray("customerCcRank").length();
                for (int j=0; j<arrayLength; j++)
                {
                    // For each credit card in the array, find the position in the sorted representation, and place the credit card in the array in that position within an empty array
                    JSONObject ccJsonObject = new JSONObject(String.valueOf(rawCreditOffersJsonObjectUnsorted.getJSONArray("customerCcRank").get(j)));
                    int pos = ccJsonObject.getInt("recipeRank");
                    ccArray.put(pos, rawCreditOffersJsonObjectUnsorted.getJSONArray("customerCcRank").get(j));
                }

                // Remove the original credit card array from the sorted object and replace it with the sorted representation
                rawCreditOffersJsonObjectSorted.remove("customerCcRank");
                rawCreditOffersJsonObjectSorted.put("customerCcRank", ccArray);

                // Edit ends
                orderedJsonCards.add(i, rawCreditOffersJsonObjectSorted);
            } catch (JSONException e) {
                // Stop sorting, log the error and continue with the categories sorted so far
                e.printStackTrace();
                // Categories after the failing one get no offers and are dropped in
                // combineCategoriesWithCreditOffers.
                break;
            }
        }
        combineCategoriesWithCreditOffers(orderedCategories, orderedJsonCards, listener);
    }

    private void combineCategoriesWithCreditOffers(List<Category> orderedCategories,
                                                   List<JSONObject> rawCreditOffers, OnCategoriesFetchedListener listener) {
        // Combine objects
        for (int i=0; i<orderedCategories.size(); i++) {
            Category category = orderedCategories.get(i);
            for (int j=0; j<rawCreditOffers.size(); j++) {
                JSONObject rawCreditOffersJsonObject = null;
                try {
                    rawCreditOffersJsonObject = new JSONObject(String.valueOf(rawCreditOffers.get(j)));
                    // Matches by name, and only the first match is used.
                    if (category.getName().equals(rawCreditOffersJsonObject.getString("name"))) {
                        category.setCategoryCreditOffers(CategoryCreditOffers.fromJson(rawCreditOffersJsonObject));
                        break;
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Could not parse credit card offer data: " + Util.getStackTrace(e));
                }

            }
        }
        // Remove categories that don't have any credit card offers
        Iterator<Category> itr = orderedCategories.iterator();
        while (itr.hasNext()) {
            Category category = itr.next();
            if (category.getCategoryCreditOffers() == null)
                itr.remove();
        }
        // Kept so later swaps and commits change the same Category objects the adapter shows.
        categories = orderedCategories;

        listener.onCategoriesFetched(orderedCategories);
    }


    @Override
    public void swapCategories(int firstPosition, int secondPosition)
    {
        // Prevent NPE
        if (categories != null) {
            // Writes one-based positions for the two moved items only, so other positions may go
            // stale if items moved by more than one step.
            categories.get(firstPosition).setPosition(firstPosition + 1);
            categories.get(secondPosition).setPosition(secondPosition + 1);
            try {

                // TODO this is far from elegant, but will have to do for now.
                ExpiringList jsonArray = new ExpiringList<>();
                for (Category category : categories) {
                    jsonArray.add(Category.toJson(category).toString());
                }
                // Updates the cached order right away so a refetch keeps the user's order before
                // the commit reaches the server.
                api.updateListEndpoint(EndpointDefs.CATEGORIES_ORDER(), jsonArray);
                // TODO add in data refresh failure handling
            } catch (JSONException e) {
                Log.e(TAG, Util.getStackTrace(e));
            }
        }
    }

    @Override
    public void commitCategoryOrder()
    {
        if (categories != null)
        {
            try
            {
                final Endpoint orderEndpoint = EndpointDefs.CATEGORIES_ORDER();
                // The shared endpoint definition is switched to a POST that expects 204 No
                // Content.
                orderEndpoint.setRequestMethod(Internet.REQ_METHOD.POST);
                orderEndpoint.setExpectedStatus(Internet.STATUS.NO_CONTENT);

                List<JSONObject> jsonArray = new ArrayList<JSONObject>();
                for (Category category : categories)
                {
                    jsonArray.add(Category.toJson(category));
                }

                orderEndpoint.setJsonArray(jsonArray);
                api.getFromInternet(orderEndpoint);
            }
            catch (JSONException e)
            {
                Log.e(TAG, "Could not create payload for updating category order: " + Util.getStackTrace(e));
            }
        }
    }
}
