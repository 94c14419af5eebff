/*
 * Polls the server for the status of the user's linked banks in a background Android service until
 * no bank is still linking or refreshing. start() sends a start command, and each start command
 * cancels any scheduled poll and posts a new one on the service's own HandlerThread. Each poll
 * clears the cached bank list, fetches it again through CustomerBankModel, and posts a
 * notification if any bank is challenged. It then either schedules itself again 10 seconds later
 * or stops the service, and onDestroy shuts down the thread.
 */
package by.solledex.core.wallet.banks;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import by.solledex.core.BaseApp;
import by.solledex.core.Callback;
import by.solledex.core.R;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.other.UtilsUi;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class BankStatusPoller {
    /**
     * Action set on the notification's launch intent so the launch activity can tell it was opened
     * from a challenge notification.
     */
    public static final String NOTIFICATION_ACTION = "ChallengePending";

    /**
     * A fixed id derived from the class name, so each new challenge notification replaces the
     * previous one instead of stacking.
     */
    private static final int NOTIFICATION_ID = BankStatusPoller.class.getName().hashCode();

    private BankStatusPoller() {

    }

    public static class BankStatusService extends Service {
        private HandlerThread thread;
        private Handler handler;
        private Runnable runnable;
        private CustomerBankModel model;

        public BankStatusService() {
            // The model is built in the constructor, before onCreate, using the shared WallabyApi
            // instance.
            model = new CustomerBankModel(WallabyApi.getApi());
        }

        @Override
        public void onCreate() {
            super.onCreate();

            // Polling runs on this dedicated looper thread rather than the main thread; handler
            // and runnable must exist before onStartCommand uses them.
            thread = new HandlerThread(BankStatusPoller.class.getSimpleName());
            thread.start();

            handler = new Handler(thread.getLooper());
            runnable = new PollingRunnable();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Removing first keeps repeated start() calls from running parallel poll chains: a new
            // command cancels any pending delayed poll and polls at once.
            handler.removeCallbacks(runnable);
            handler.post(runnable);
            // START_STICKY asks the system to restart the service if it is killed while polling.
            return START_STICKY;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            handler.removeCallbacks(runnable);
            // quitSafely lets messages that are already due finish but drops delayed ones, so no
            // scheduled poll runs after destruction.
            thread.quitSafely();
        }

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            // Returning null means the service cannot be bound; it is only started.
            return null;
        }

        private void sendChallengeNotification() {
            Intent resultIntent = new Intent(this, BaseApp.getInstance().getLaunchActivityClass());
            resultIntent.setAction(NOTIFICATION_ACTION);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every challenge
            // notification.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            String message = getString(R.string.bank_challenge_notification_message);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
            UtilsUi.setNotificationIcons(this, notificationBuilder);

            final Notification notification = notificationBuilder
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .build();

            NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFICATION_ID, notification);
        }

        private class PollingRunnable implements Runnable {
            @Override
            public void run() {
                // Clearing the cache first makes each poll fetch current statuses from the server
                // instead of the list from the previous round.
                model.clearBanksCache();
                model.getBanks(new Callback<List<CustomerBank>>() {
                    @Override
                    public void onCompleted(List<CustomerBank> banks) {
                        // Both flags are gathered over all banks before acting. For example,
                        // [LINKED, CHALLENGED] notifies and stops, while [LINKING, CHALLENGED]
                        // notifies now and again on each poll 10 seconds apart until nothing is
                        // pending.
                        boolean pending = false;
                        boolean challenged = false;

                        for (CustomerBank customerBank : banks) {
                            final int status = customerBank.getStatus();
                            if (status
                                == CustomerBank.LINKING || status == CustomerBank.REFRESHING) {
                                pending = true;
                            }
                            if (status
                                == CustomerBank.CHALLENGED || status == CustomerBank.UPDATE_CHALLENGED) {
                                challenged = true;
                            }
                        }

                        if (challenged) {
                            sendChallengeNotification();
                        }

                        // Keep polling while any bank is still linking or refreshing
                        if (pending) {
                            handler.postDelayed(PollingRunnable.this,
                                TimeUnit.SECONDS.toMillis(10));
                        } else {
                            // Stopping the service leads to onDestroy, which quits the polling
                            // thread.
                            stopSelf();
                        }
                    }
                });
            }
        }
    }

    /**
     * If the service is already running, this only triggers onStartCommand, which restarts the
     * poll immediately.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, BankStatusService.class);
        context.startService(intent);
    }
}
