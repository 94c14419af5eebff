package by.solledex.core.wallet.cards.carddetails.reward_category_dialog;

import by.solledex.core.Callback;
import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.internet.Internet;
import by.solledex.core.wallet.cards.Option;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles business logic for reporting changes to reward categories.
 */
class RewardCategoryDialogModel {

    WallabyApi api = WallabyApi.getApi();

    /**
     * Reports the user's card category changes to the server.
     * @param selectedCategoryOptions the categories selected by the user from the dialog
     * @param callback  called after the changes were reported successfully
     */
    public void reportSelectedCategoryOptions(long cardId, final List<Option> selectedCategoryOptions, final Callback<List<Option>> callback) {
        Endpoint endpoint = EndpointDefs.CUSTOMER_CARD();
        endpoint.setUrlFields(cardId);
        endpoint.setRequestMethod(Internet.REQ_METHOD.POST);
        JSONArray ccOfferRewardOptionArray = new JSONArray();
        // builds the array the user intends to save.

        try {
            for (int i = 0; i < selectedCategoryOptions.size(); i++) {
                JSONObject rewardOptionArrayObject = new JSONObject();
                rewardOptionArrayObject.put("cc_offer_reward_option_id", selectedCategoryOptions.get(i).getCcOfferRewardOptionId());
                rewardOptionArrayObject.put("status", 1);
                ccOfferRewardOptionArray.put(rewardOptionArrayObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        endpoint.addJsonContent("reward_options", ccOfferRewardOptionArray);

        // A success response here is expected to be 204 No Content.
        endpoint.setExpectedStatus(Internet.STATUS.NO_CONTENT);
        api.getArgsFromInternet(endpoint, new by.solledex.core.internet.Callback() {
            @Override
            public void done(boolean success) {
                if (success)
                    callback.onCompleted(selectedCategoryOptions);
            }
        });
        // The cache is cleared right after the request is started, not when it completes.
        api.clearCache();
    }
}
