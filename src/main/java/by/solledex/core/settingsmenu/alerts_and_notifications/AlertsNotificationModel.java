/*
 * Wraps the two network calls of the notification settings screen. One loads the list of
 * notification groups and the other posts a single channel change. Both use the CUST_NOTIF
 * endpoint definition and report results through callbacks.
 */
package by.solledex.core.settingsmenu.alerts_and_notifications;

import by.solledex.core.Callback;
import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.internet.DataResolver;
import by.solledex.core.internet.Internet;

import java.util.List;

import org.json.JSONObject;

class AlertsNotificationModel {

    WallabyApi api;

    public AlertsNotificationModel(WallabyApi api) {
        this.api = api;
    }

    /**
     * Posts the group id together with one status key and its new value, expecting a NO_CONTENT
     * response. The internet callback's boolean is mapped to onCompleted(null) on success or
     * onFailure otherwise.
     */
    public void sendStatusUpdate(int notificationId, String alertStatusState, boolean status, final Callback<Void> statusCallback) {
        Endpoint endpoint = EndpointDefs.CUST_NOTIF();
        endpoint.setRequestMethod(Internet.REQ_METHOD.POST);
        endpoint.setIsCrappyOldV1ArrayStyleData(true);
        endpoint.setExpectedStatus(Internet.STATUS.NO_CONTENT);
        endpoint.addJsonContent("notify_group_type_id", notificationId);
        endpoint.addJsonContent(alertStatusState, status);

        api.getArgsFromInternet(endpoint, new by.solledex.core.internet.Callback() {
            @Override
            public void done(boolean success) {
                if (success) {
                    statusCallback.onCompleted(null);
                } else {
                    statusCallback.onFailure();
                }
            }
        });
    }

    /**
     * Passes the list from DataResolver to the caller unchanged. api.forget on the endpoint runs
     * as soon as getListData returns, which may be before the data arrives.
     */
    public void getAlertsAndNotifications(final DataResolver.DataCallback<List<JSONObject>> dataCallback) {
        DataResolver.getListData(EndpointDefs.CUST_NOTIF(), new DataResolver.DataCallback<List<JSONObject>>() {
            @Override
            public void onComplete(List<JSONObject> data) {
                dataCallback.onComplete(data);
            }
        });
        api.forget(EndpointDefs.CUST_NOTIF());
    }
}
