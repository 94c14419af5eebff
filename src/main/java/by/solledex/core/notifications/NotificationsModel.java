/*
 * Loads customer alerts through DataResolver, drops the expired ones, remembers the rest and
 * reports either the list or that none are left. It deletes alerts by sending one
 * DELETE_CUST_ALERT request per remembered notification. It can also forget the cached alerts
 * response so the next load is fetched again.
 */
package by.solledex.core.notifications;

import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.internet.DataResolver;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class NotificationsModel {

    private static final Notification.Mapper MAPPER = new Notification.Mapper();

    private WallabyApi api;
    private List<Notification> cachedNotifications = new ArrayList<>();

    public NotificationsModel(WallabyApi api) {
        this.api = api;
    }

    public void getNotifications(final NotificationsCallback callback) {
        DataResolver.getListData(EndpointDefs.GET_CUST_ALERTS(), new DataResolver.DataCallback<List<Notification>>() {
            @Override
            public void onComplete(List<Notification> data) {
                // Current time in milliseconds since the epoch. An alert survives when its
                // expireTime is at or after this value, so expireTime has to be in the same unit.
                long currentTime = new Date().getTime();
                for (Iterator<Notification> iterator = data.iterator(); iterator.hasNext(); ) {
                    Notification notification = iterator.next();
                    if (notification.getExpireTime() < currentTime) {
                        iterator.remove();
                    }
                }

                // The filtered list itself is stored and passed to the callback, so the caller and
                // this model share one object.
                cachedNotifications = data;

                if (data.isEmpty()) {
                    callback.noNotifications();
                } else {
                    callback.onCompleted(data);
                }
            }
        }, MAPPER);
    }

    public void clearNotifications() {
        clearCache();
        // Works on the list from the last completed load; before any load, the list is empty and
        // nothing is deleted.
        for (Notification notification : cachedNotifications) {
            Endpoint endpoint = EndpointDefs.DELETE_CUST_ALERT();
            endpoint.setUrlFields(notification.getId());
            api.getFromInternet(endpoint);
        }
    }

    public void clearCache() {
        api.forget(EndpointDefs.GET_CUST_ALERTS());
    }


    public interface NotificationsCallback {
        void onCompleted(List<Notification> notifications);

        void noNotifications();
    }


}
