/*
 * Shows an array of AlertNotification objects as list rows, each with a name and two toggle icons,
 * one for push and one for email. Binding sets each icon's visibility from the notification's
 * flags, and its activated state and image from its status. A tap flips the status on the
 * notification object, redraws that icon and reports the change to a listener. setStatus lets the
 * caller write a status back by id later, for example after a failed request. The adapter stores
 * the caller's array and changes its elements in place.
 */
package by.solledex.core.settingsmenu.alerts_and_notifications;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.solledex.core.R;

public class AlertNotificationAdapter extends RecyclerView.Adapter<AlertNotificationAdapter.VHItem> {
    private AlertNotification[] notifications;
    private OnNotificationChangeListener listener;
    /**
     * The four icons are loaded once in the constructor and reused for every row binding.
     */
    private Drawable pushOn;
    private Drawable pushOff;
    private Drawable emailOn;
    private Drawable emailOff;

    public AlertNotificationAdapter(Context context, AlertNotification[] notifications, OnNotificationChangeListener listener) {
        this.notifications = notifications;
        this.listener = listener;
        pushOn = ContextCompat.getDrawable(context, R.drawable.push_notify_on);
        pushOff = ContextCompat.getDrawable(context, R.drawable.push_notify_off);
        emailOn = ContextCompat.getDrawable(context, R.drawable.email_notify_on);
        emailOff = ContextCompat.getDrawable(context, R.drawable.email_notify_off);
    }

    @Override
    public VHItem onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View notificationItemView = layoutInflater.inflate(R.layout.list_item_alert_notification, viewGroup, false);
        return new VHItem(notificationItemView);
    }

    @Override
    public void onBindViewHolder(VHItem holder, int position) {
        final AlertNotification notification = notifications[position];
        holder.name.setText(notification.getName());
        // INVISIBLE, not GONE, keeps the hidden icon's space in the row, so the other icon does
        // not shift.
        holder.mobile.setVisibility(notification.getAlertFlag() ? View.VISIBLE : View.INVISIBLE);
        holder.email.setVisibility(notification.getEmailFlag() ? View.VISIBLE : View.INVISIBLE);
        holder.mobile.setActivated(notification.getAlertStatus());
        holder.email.setActivated(notification.getEmailStatus());
        holder.mobile.setImageDrawable(notification.getAlertStatus() ? pushOn : pushOff);
        holder.email.setImageDrawable(notification.getEmailStatus() ? emailOn : emailOff);
        // Listeners are built again on each bind because they capture this holder and this row's
        // notification. A recycled holder therefore always acts on its current item.
        holder.mobile.setOnClickListener(createStatusClickListener(holder, notification, true));
        holder.email.setOnClickListener(createStatusClickListener(holder, notification, false));
    }

    @Override
    public int getItemCount() {
        return notifications.length;
    }

    /**
     * Sets one channel of the notification with this id, as in the click listener, and redraws its
     * row.
     */
    public void setStatus(int notificationId, String keyName, boolean status) {
        // Scans the whole array instead of stopping at the first match, so every row with a
        // duplicate id is updated and redrawn, and an unknown id changes nothing. Any keyName
        // other than "alert_status" sets the email status.
        for (int i = 0; i < notifications.length; i++) {
            if (notifications[i].getId() == notificationId) {
                if (keyName.equals("alert_status")) {
                    notifications[i].setAlertStatus(status);
                } else {
                    notifications[i].setEmailStatus(status);
                }
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Looks up the row's three views once, when the row view is inflated, so binding does not
     * search the layout again.
     */
    static class VHItem extends RecyclerView.ViewHolder {
        private TextView name;
        private ImageView mobile;
        private ImageView email;

        public VHItem(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.alert_notification_name);
            mobile = (ImageView) itemView.findViewById(R.id.alert_notification_mobile);
            email = (ImageView) itemView.findViewById(R.id.alert_notification_email);
        }
    }

    /**
     * isAlert picks the push channel when true and the email channel when false. The key names
     * passed to the listener are the same JSON keys that fromJson reads.
     */
    private View.OnClickListener createStatusClickListener(final VHItem holder, final AlertNotification notification, final boolean isAlert) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String keyName;
                boolean newStatus;
                if (isAlert) {
                    // The shared notification object is flipped first, so a later rebind of this
                    // row also shows the new status.
                    newStatus = !notification.getAlertStatus();
                    notification.setAlertStatus(newStatus);
                    keyName = "alert_status";
                } else {
                    newStatus = !notification.getEmailStatus();
                    notification.setEmailStatus(newStatus);
                    keyName = "email_status";
                }
                if (isAlert) {
                    holder.mobile.setActivated(notification.getAlertStatus());
                    holder.mobile.setImageDrawable(notification.getAlertStatus() ? pushOn : pushOff);
                } else {
                    holder.email.setActivated(notification.getEmailStatus());
                    holder.email.setImageDrawable(notification.getEmailStatus() ? emailOn : emailOff);
                }
                // The listener is told after the local change, so the row shows the new state while
                // the server update runs; a failed update sets it back through setStatus.
                listener.onNotificationChange(notification.getId(), keyName, newStatus);
            }
        };
    }

    /**
     * Receives the notification id, the JSON key of the changed channel ("alert_status" or
     * "email_status") and its new value.
     */
    public interface OnNotificationChangeListener {
        void onNotificationChange(int notificationId, String key, boolean status);
    }
}
