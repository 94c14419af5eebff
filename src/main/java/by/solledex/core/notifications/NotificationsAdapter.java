/*
 * Shows notifications in a RecyclerView followed by one footer row with a clear button. The row
 * count is the list size plus one, so an empty list still shows the footer. Item rows show the
 * message and its age, and tapping one that mentions banks asks the fragment to open the banks
 * screen. The footer's clear button animates every item out, routes the delete through the
 * fragment, presenter and model, and finally empties the list.
 */
package by.solledex.core.notifications;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.solledex.core.R;
import by.solledex.core.other.UtilsUi;

import java.util.ArrayList;
import java.util.List;

public class NotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM_VIEW_TYPE = 1;
    private static final int FOOTER_VIEW_TYPE = 2;

    private List<Notification> notifications = new ArrayList<>();
    private NotificationsFrag notificationsFrag;

    public NotificationsAdapter(NotificationsFrag notificationsFrag) {
        this.notificationsFrag = notificationsFrag;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == ITEM_VIEW_TYPE) {
            return new VHItem(inflater.inflate(R.layout.list_item_notification, parent, false));
        } else {
            return new VHFooter(inflater.inflate(R.layout.list_item_notification_footer, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == ITEM_VIEW_TYPE) {
            bindItem((VHItem) holder, notifications.get(position));
        } else {
            bindFooter((VHFooter) holder);
        }
    }

    private void bindItem(VHItem holder, final Notification notification) {
        holder.message.setText(notification.getMessage());
        holder.timeStamp.setText(UtilsUi.getAge(notification.getTimeStamp()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The match is a case-insensitive substring test, so "Link your Bank" and "bank
                // account added" both trigger it; tapping any other message does nothing.
                String message = notification.getMessage().toLowerCase();
                if (message.contains("bank")) {
                    notificationsFrag.showBanks();
                }
            }
        });
    }

    private void bindFooter(VHFooter holder) {
        holder.clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The removal notice is sent while the list still has its old size, because after
                // clearing the size would be 0.
                notifyItemRangeRemoved(0, notifications.size());
                // the model deletes from the same list, so clear it only afterwards
                notificationsFrag.clearNotifications();
                notifications.clear();
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // The position equal to the list size is the footer: with 3 notifications, positions 0 to
        // 2 are items and position 3 is the footer.
        return position == notifications.size() ? FOOTER_VIEW_TYPE : ITEM_VIEW_TYPE;
    }

    @Override
    public int getItemCount() {
        return notifications.size() + 1;
    }

    public void setNotifications(List<Notification> notifications) {
        // The list is kept by reference, not copied. When it comes from the presenter, it is the
        // same object the model stores as cachedNotifications.
        this.notifications = notifications;
        notifyDataSetChanged();
    }

    public static class VHFooter extends RecyclerView.ViewHolder {

        ImageView clear;

        public VHFooter(View itemView) {
            super(itemView);

            clear = (ImageView) itemView.findViewById(R.id.notification_clear);
        }
    }

    public static class VHItem extends RecyclerView.ViewHolder {

        TextView timeStamp;
        TextView message;

        public VHItem(View itemView) {
            super(itemView);

            timeStamp = (TextView) itemView.findViewById(R.id.notification_time_stamp);
            message = (TextView) itemView.findViewById(R.id.notification_message);
        }
    }

}
