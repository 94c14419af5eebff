/*
 * Reads and writes the user's chosen recipe. getSelectedRecipe first asks the bank model whether
 * any bank is connected. If none is, it answers MAXIMIZE_REWARDS without a request; otherwise it
 * loads the recipes list and reports the chosen one. updateSelectedRecipe posts the new choice to
 * the same endpoint and signals completion with null.
 */
package by.solledex.core.recipes;

import by.solledex.core.Callback;
import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.internet.DataResolver;
import by.solledex.core.internet.Internet;
import by.solledex.core.wallet.banks.CustomerBankModel;

import java.util.List;

import org.json.JSONObject;

public class RecipeModel {

    /**
     * Server recipe ids are 1-based, so id 1 maps to values()[0], WALLABY_SMART_CHOICE.
     */
    private static final int DEFAULT_RECIPE_ID = 1;

    private WallabyApi api;
    private CustomerBankModel bankModel;

    public RecipeModel(WallabyApi api, CustomerBankModel bankModel) {
        this.api = api;
        this.bankModel = bankModel;
    }

    public void getSelectedRecipe(final SelectedRecipeCallback callback) {
        bankModel.hasConnectedBanks(new Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean hasConnectedBanks) {
                if (hasConnectedBanks) {
                    DataResolver.getListData(EndpointDefs.RECIPES(), new DataResolver.DataCallback<List<JSONObject>>() {
                        @Override
                        public void onComplete(List<JSONObject> data) {
                            int selectedRecipeId = DEFAULT_RECIPE_ID;
                            // The first object with a non-null customerToCardRecipe decides, using
                            // its cardRecipeId, or 1 if that is absent. An empty list or no match
                            // also falls back to 1. An id of 3 selects values()[2],
                            // MINIMIZE_INTEREST.
                            for (JSONObject object : data) {
                                if (!object.isNull("customerToCardRecipe")) {
                                    selectedRecipeId = object.optInt("cardRecipeId", DEFAULT_RECIPE_ID);
                                    break;
                                }
                            }

                            callback.onCompleted(Recipe.values()[selectedRecipeId - 1], true);
                        }
                    });
                } else {
                    callback.onCompleted(Recipe.MAXIMIZE_REWARDS, false);
                }
            }
        });
    }

    public void updateSelectedRecipe(final Recipe recipe,final Callback<Void> callback) {
        api.forgetEverything();
        Endpoint selectRecipeEndpoint = EndpointDefs.RECIPES();
        selectRecipeEndpoint.setRequestMethod(Internet.REQ_METHOD.POST);
        // Inverse of the mapping in getSelectedRecipe: MAXIMIZE_REWARDS, ordinal 1, is sent as
        // cardRecipeId 2.
        selectRecipeEndpoint.addJsonContent("cardRecipeId", recipe.ordinal() + 1);
        api.getFromInternet(selectRecipeEndpoint, new Runnable() {
            @Override
            public void run() {
                // Completion carries no data; the callback is invoked once the request's runnable
                // runs.
                callback.onCompleted(null);
            }
        });
    }

    public interface SelectedRecipeCallback {
        void onCompleted(Recipe recipe, boolean hasConnectedBanks);
    }
}
