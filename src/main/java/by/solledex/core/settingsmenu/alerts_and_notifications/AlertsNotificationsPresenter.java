/*
 * Sits between the notifications fragment and its model. It puts the view into loading mode and
 * starts the model call. On the callback it queues the view updates through enqueueViewOperation
 * instead of touching the view directly. A failed status update is undone on screen by writing the
 * opposite value back through the fragment.
 */
package by.solledex.core.settingsmenu.alerts_and_notifications;

import by.solledex.core.BasePresenter;
import by.solledex.core.Callback;
import by.solledex.core.ViewMode;
import by.solledex.core.internet.DataResolver;

import java.util.List;

import org.json.JSONObject;

class AlertsNotificationsPresenter extends BasePresenter<AlertsNotificationsFrag> {

    AlertsNotificationModel model;

    public AlertsNotificationsPresenter(AlertsNotificationModel model) {
        this.model = model;
    }

    /**
     * NORMAL mode is restored only inside the queued operation, after the rows are shown. A null
     * list therefore still ends the loading mode.
     */
    public void getAlertsAndNotifications() {
        view.setViewMode(ViewMode.LOADING);
        model.getAlertsAndNotifications(new DataResolver.DataCallback<List<JSONObject>>() {
            @Override
            public void onComplete(final List<JSONObject> data) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showAlertsAndNotifications(data);
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }
        });
    }

    /**
     * alert_status is the JSON key of the toggled channel. It is passed unchanged to the model
     * and, on failure, to setNotificationStatus.
     */
    public void sendStatusUpdate(final int notificationId, final String alert_status, final boolean status) {
        // Loading state ends either way; a failed update also puts the toggle back.
        view.setViewMode(ViewMode.LOADING);
        model.sendStatusUpdate(notificationId, alert_status, status, new Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }

            @Override
            public void onFailure() {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        // !status is the value the toggle had before the tap. For example, a push
                        // toggle switched on (status true) whose update fails is set back to
                        // false.
                        view.setNotificationStatus(notificationId, alert_status, !status);
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }
        });
    }
}
