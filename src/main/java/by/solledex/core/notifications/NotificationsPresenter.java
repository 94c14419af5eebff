/*
 * Mediates between NotificationsFrag and NotificationsModel: it asks the model for alerts and
 * turns the model's two outcomes into view changes. Those changes are wrapped in Runnables and
 * passed to enqueueViewOperation rather than applied to view directly from the model callback. A
 * refresh differs from a normal load in three ways: it drops the cache first, skips the loading
 * state and ends the swipe indicator.
 */
package by.solledex.core.notifications;

import by.solledex.core.BasePresenter;
import by.solledex.core.ViewMode;

import java.util.List;

public class NotificationsPresenter extends BasePresenter<NotificationsFrag> {

    private NotificationsModel model;

    public NotificationsPresenter(NotificationsModel model) {
        this.model = model;
    }

    public void getNotifications() {
        // view is used directly here, so this must be called while attached, as NotificationsFrag
        // does in onStart after attach.
        view.setViewMode(ViewMode.LOADING);
        model.getNotifications(new NotificationsModel.NotificationsCallback() {
            @Override
            public void onCompleted(final List<Notification> notifications) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showNotifications(notifications);
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }

            @Override
            public void noNotifications() {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.setViewMode(ViewMode.EMPTY);
                    }
                });
            }
        });
    }

    /**
     * Pull-to-refresh: drops the cached list to force a network fetch, and sets the view mode
     * back to normal when data arrives.
     */
    public void refreshNotifications() {
        model.clearCache();
        model.getNotifications(new NotificationsModel.NotificationsCallback() {
            @Override
            public void onCompleted(final List<Notification> notifications) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showNotifications(notifications);
                        view.setViewMode(ViewMode.NORMAL);
                        // refreshCompleted runs in both outcomes, so the refresh indicator stops
                        // whether or not any alerts remain.
                        view.refreshCompleted();
                    }
                });
            }

            @Override
            public void noNotifications() {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.setViewMode(ViewMode.EMPTY);
                        view.refreshCompleted();
                    }
                });
            }
        });
    }

    public void clearNotifications() {
        model.clearNotifications();
    }
}
