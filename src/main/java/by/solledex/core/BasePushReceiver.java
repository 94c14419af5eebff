/*
 * Turns an incoming push broadcast into a system notification that reopens the app's launch
 * activity. The message extra becomes the notification text. A request code parsed from the ll
 * extra is used both as the PendingIntent request code and as the notification ID, so pushes that
 * share a code collapse into one entry.
 */
package by.solledex.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import by.solledex.core.other.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePushReceiver extends BroadcastReceiver {

    private static final String TAG = BasePushReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A missing or empty message ends handling before any intent or notification is built.
        final String message = intent.getStringExtra("message");

        // Only notifications with a message are shown
        if (message == null || message.isEmpty()) {
            return;
        }

        final Intent launchIntent = new Intent(context, BaseApp.getInstance().getLaunchActivityClass());
        // All push extras, including ll, are copied so the launched activity receives the same
        // payload.
        launchIntent.putExtras(intent);

        // Notifications with the same request code replace each other.
        final int requestCode = getRequestCode(intent.getExtras());

        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent for this request code but swaps in
        // the new extras, so tapping an older entry opens the newest payload.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_large))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true);

        final NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        //noinspection ConstantConditions
        notificationManager.notify(requestCode, notificationBuilder.build());
    }

    /**
     * Read the request code from the <i>ca</i> key of the JSON in the <i>ll</i> extra,
     * falling back to 1. Notifications with different request codes are shown separately.
     */
    private int getRequestCode(final Bundle extras) {
        // This default stands when extras are absent, ll is missing or parsing fails; for example,
        // ll holding {"ca": 7} yields 7, and anything without ca yields 1.
        int requestCode = 1;

        if (extras != null && extras.containsKey("ll")) {
            try {
                final JSONObject jsonObject = new JSONObject(extras.getString("ll"));
                requestCode = jsonObject.getInt("ca");
            } catch (final JSONException e) {
                // A JSONException from malformed JSON or a missing or non-integer ca is only
                // logged, leaving the default of 1.
                Log.d(TAG, Util.getStackTrace(e));
            }
        }

        return requestCode;
    }
}
