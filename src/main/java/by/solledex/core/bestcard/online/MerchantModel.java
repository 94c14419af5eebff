/*
 * Fetches the online merchant list through `DataResolver`, mapped by the shared `Merchant` mapper,
 * and tells the callback whether the list was empty or not. It also reorders the `WallabyApi`
 * cached copy of the unfiltered list so that a chosen merchant comes first.
 */
package by.solledex.core.bestcard.online;

import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.ExpiringList;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.internet.DataResolver;
import by.solledex.core.other.Log;
import by.solledex.core.other.Util;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantModel {
    private static final String TAG = MerchantModel.class.getSimpleName();

    private static final Merchant.Mapper MAPPER = new Merchant.Mapper();
    private WallabyApi api;

    public interface MerchantCallback {
        void onCompleted(List<Merchant> merchants);
        void noMerchants();
    }

    public MerchantModel(WallabyApi api) {
        this.api = api;
    }

    public void getMerchants(MerchantCallback callback) {
        // A `null` query selects the unfiltered online endpoint, the same one whose cache
        // `setMerchantAsTop` edits.
        getMerchants(null, callback);
    }

    public void getMerchants(String query, final MerchantCallback callback) {
        Endpoint endpoint = EndpointDefs.ONLINE(query);
        DataResolver.getListData(endpoint, new DataResolver.DataCallback<List<Merchant>>() {
            @Override
            public void onComplete(List<Merchant> merchants) {
                // An empty result goes to `noMerchants`, so `onCompleted` only ever receives a
                // non-empty list.
                if (merchants.isEmpty()) {
                    callback.noMerchants();
                } else {
                    callback.onCompleted(merchants);
                }
            }
        }, MAPPER);
    }

    // Moves the given merchant to the front of the cached online merchant list
    public void setMerchantAsTop(Merchant merchant) {
        Endpoint endpoint = EndpointDefs.ONLINE(null);
        // Nothing is cached yet when this is `null`, leaving nothing to reorder.
        ExpiringList<JSONObject> data = api.getListFromCache(endpoint);
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                try {
                    // Each entry is re-parsed from its string form, so the object moved to the
                    // front is a new parse, not the cached instance.
                    JSONObject cachedData = new JSONObject(String.valueOf(data.get(i)));
                    if (cachedData.getString("id").equals(merchant.getId())) {
                        // Example: cached ids [a, b, c] with merchant c found at i=2 becomes [c,
                        // a, b]. Entries after i keep their positions, so the loop then ends at
                        // i=3.
                        data.getList().remove(i);
                        data.getList().add(0, cachedData);
                    }
                } catch (JSONException e) {
                    // An entry that fails to parse or lacks "id" is logged and skipped, and the
                    // loop goes on.
                    Log.e(TAG, Util.getStackTrace(e));
                }
            }
        }
    }
}
