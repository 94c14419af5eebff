/*
 * Holds one notification group's settings read from a JSON object: a name, two flags saying
 * whether push and email are offered, the on/off status of each channel, and an integer id. Only
 * the two statuses can change after parsing.
 */
package by.solledex.core.settingsmenu.alerts_and_notifications;

import org.json.JSONObject;

public class AlertNotification {
    private String name;
    private boolean alertFlag;
    private boolean emailFlag;
    private boolean alertStatus;
    private boolean emailStatus;
    private int id;

    public String getName() {
        return name;
    }

    public boolean getAlertFlag() {
        return alertFlag;
    }

    public boolean getEmailFlag() {
        return emailFlag;
    }

    public boolean getAlertStatus() {
        return alertStatus;
    }

    public void setAlertStatus(boolean alertStatus) {
        this.alertStatus = alertStatus;
    }

    public boolean getEmailStatus() {
        return emailStatus;
    }

    public void setEmailStatus(boolean emailStatus) {
        this.emailStatus = emailStatus;
    }

    public int getId() {
        return id;
    }

    /**
     * Uses the opt getters, so missing keys never throw. A missing name becomes the empty string,
     * missing booleans become false, and a missing notify_group_type_id becomes 0.
     */
    public static AlertNotification fromJson(JSONObject jsonObject) {
        AlertNotification notification = new AlertNotification();
        notification.name = jsonObject.optString("name", "");
        notification.alertFlag = jsonObject.optBoolean("alert_flag");
        notification.emailFlag = jsonObject.optBoolean("email_flag");
        notification.alertStatus = jsonObject.optBoolean("alert_status");
        notification.emailStatus = jsonObject.optBoolean("email_status");
        notification.id = jsonObject.optInt("notify_group_type_id");
        return notification;
    }
}
