/*
 * Fetches the list of card networks as JSON objects and hands it unchanged to the caller's
 * callback.
 */
package by.solledex.core.desk_reporting.missingcard;

import by.solledex.core.Callback;
import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.internet.DataResolver;

import java.util.List;

import org.json.JSONObject;

class ReportMissingCardModel {

    public void fetchNetworkLogoImages(final Callback<List<JSONObject>> callback) {
        Endpoint networksEndpoint = EndpointDefs.CARD_NETWORK_LIST();

        // DataResolver makes the request, and only its completion result is forwarded, through
        // callback.onCompleted.
        DataResolver.getListData(networksEndpoint, new DataResolver.DataCallback<List<JSONObject>>() {
            @Override
            public void onComplete(List<JSONObject> data) {
                callback.onCompleted(data);
            }
        });
    }

}
