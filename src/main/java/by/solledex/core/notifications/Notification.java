/*
 * Read-only value for a customer alert, built only through the nested Mapper from a JSON object,
 * because the constructor is private.
 */
package by.solledex.core.notifications;

import by.solledex.core.datastore.JsonMappable;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification {

    private int id;

    private String message;

    private long timeStamp;

    private long expireTime;

    private Notification() {
    }

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public static class Mapper implements JsonMappable<Notification> {
        @Override
        public Notification fromJson(JSONObject object) throws JSONException {
            Notification notification = new Notification();
            notification.id = object.getInt("notify_alert_id");
            notification.message = object.getString("alert");
            notification.timeStamp = object.getLong("create_time");
            // expire_time is optional and becomes 0 when absent; the other three keys are
            // required, and a missing one makes its getter throw JSONException. NotificationsModel
            // drops entries whose expire time is before now, so a 0 here means the alert is
            // filtered out.
            notification.expireTime = object.optLong("expire_time");
            return notification;
        }

        @Override
        public JSONObject toJson(Notification object) throws JSONException {
            throw new UnsupportedOperationException();
        }
    }
}
