/*
 * Connects the Pilgrim location SDK to a single system notification. initialize configures the SDK
 * with consumer credentials, a log level and the handler below, and start and stop pass straight
 * through to the SDK. When the SDK reports a place, the handler asks AmbientAlertsModel for that
 * venue's data. Only when a venue with ranked cards comes back does it post a notification holding
 * two activity intents: one carries the venue, the other the Pilgrim visit id for wrong-venue
 * feedback. A SharedPreferences flag holds the user's on/off choice, and dismissNotification
 * cancels the notification and strips both extras from an intent.
 */
package by.solledex.core.ambientalerts;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import by.solledex.core.BaseActivity;
import by.solledex.core.BaseApp;
import by.solledex.core.Callback;
import by.solledex.core.R;
import by.solledex.core.Secret;
import by.solledex.core.bestcard.nearby.NearbyVenue;
import by.solledex.core.other.UtilsUi;
import by.solledex.core.reporting.LocalyticsReporting;

import com.foursquare.api.types.Venue;
import com.foursquare.pilgrim.CurrentPlace;
import com.foursquare.pilgrim.PilgrimNotificationHandler;
import com.foursquare.pilgrim.PilgrimSdk;
import com.foursquare.pilgrim.PilgrimSdkNearbyNotification;
import com.foursquare.pilgrim.PilgrimSdkPlaceNotification;
import com.foursquare.pilgrim.VisitFeedback;

public final class AmbientAlerts {
	/**
	 * These extra keys are shared by the pending intents built below and by dismissNotification.
	 */
	public static final String VENUE_KEY = "venue";
	public static final String VISIT_ID_KEY = "visit_id";
	/**
	 * The id is the hash of the class name, so it is the same on every run and every posted alert
	 * uses it; a new alert replaces the one shown before.
	 */
	private static final int NOTIFICATION_ID = AmbientAlerts.class.getName().hashCode();
	private static final String ENABLED_KEY = "enabled";

	/**
	 * One model instance serves every place callback.
	 */
	private static AmbientAlertsModel model = new AmbientAlertsModel();

	private AmbientAlerts() {
	}

	/**
	 * The client key and secret come from the app, and the log level is DEBUG only in debug
	 * builds; otherwise it is ERROR.
	 */
	public static void initialize(BaseApp app) {
		PilgrimSdk.with(new PilgrimSdk.Builder(app)
				.consumer(app.getSecret(Secret.PILGRIM_CLIENT_KEY), app.getSecret(Secret.PILGRIM_CLIENT_SECRET))
				.logLevel(app.isDebugMode() ? PilgrimSdk.LogLevel.DEBUG : PilgrimSdk.LogLevel.ERROR)
				.notificationHandler(notificationHandler));
	}

	public static void start(Activity activity) {
		PilgrimSdk.start(activity);
	}

	public static void stop(Activity activity) {
		PilgrimSdk.stop(activity);
	}

	/** Returns the current ambient alerts setting, true if enabled or absent */
	public static boolean getUserSetting() {
		return getAmbientPrefs().getBoolean(ENABLED_KEY, true);
	}

	public static void saveUserSetting(boolean enabled) {
		// apply() writes to disk in the background, but getUserSetting on the same preferences
		// sees the new value at once.
		getAmbientPrefs().edit().putBoolean(ENABLED_KEY, enabled).apply();
	}

	private static SharedPreferences getAmbientPrefs() {
		// BaseApp.getInstance() must already exist, since the preferences are fetched from it on
		// every call.
		return BaseApp.getInstance().getSharedPreferences("AmbientPrefs", Context.MODE_PRIVATE);
	}

	public static void reportWrongVenue(String visitId) {
		LocalyticsReporting.reportAmbientAlertOpened("not_here");
		// The feedback is sent with an empty comment string after the "not_here" analytics event.
		PilgrimSdk.leaveVisitFeedback(visitId, VisitFeedback.WRONG_VENUE, "");
	}

	private static final PilgrimNotificationHandler notificationHandler = new PilgrimNotificationHandler() {
		@Override
		public void handlePlaceNotification(final Context context, final PilgrimSdkPlaceNotification extras) {
			final CurrentPlace currentPlace = extras.getCurrentPlace();
			final Venue venue = currentPlace.getVenue();
			// The model calls back only for a known venue with at least one ranked card, so any
			// other place posts no notification.
			model.getNearbyVenue(venue, new Callback<NearbyVenue>() {
				@Override
				public void onCompleted(NearbyVenue nearbyVenue) {
					LocalyticsReporting.reportAmbientAlertFired(nearbyVenue.getCategoryId());
					// get(0) is safe because the model calls back only when the list is non-empty,
					// and it has already sorted that list so this is the first card in sort order.
					String cardName = nearbyVenue.getRankedCards().get(0).getCardName();

					String title = context.getString(R.string.ambient_alerts_notification_title, venue.getName());
					String message = context.getString(R.string.ambient_alerts_notification_message, cardName);
					String wrongLocation = context.getString(R.string.ambient_alerts_wrong_location);
					String details = context.getString(R.string.title_activity_detail);

					Class<? extends BaseActivity> activityClass = BaseApp.getInstance().getLaunchActivityClass();

					Intent venueIntent = new Intent(context, activityClass);
					venueIntent.putExtra(VENUE_KEY, nearbyVenue);
					// The request code is the venue id's hash, so different venues get separate
					// PendingIntents; FLAG_UPDATE_CURRENT swaps in the new extras when a matching
					// one already exists.
					PendingIntent pendingVenueIntent = PendingIntent.getActivity(context, nearbyVenue.getId().hashCode(), venueIntent, PendingIntent.FLAG_UPDATE_CURRENT);

					Intent wrongLocationIntent = new Intent(context, activityClass);
					wrongLocationIntent.putExtra(VISIT_ID_KEY, currentPlace.getPilgrimVisitId());
					// Both intents target the same activity and differ only in request code and
					// extras, so if the visit id and the venue id had the same hash, this
					// PendingIntent would match the venue one and overwrite its extras.
					PendingIntent pendingWrongLocationIntent = PendingIntent.getActivity(context, currentPlace.getPilgrimVisitId().hashCode(), wrongLocationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

					NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
					UtilsUi.setNotificationIcons(context, notificationBuilder);
					// A tap on the body and the details action both open the venue intent, and
					// auto-cancel removes the notification on a tap.
					Notification notification = notificationBuilder
							.setContentTitle(title)
							.setContentText(message)
							.setContentIntent(pendingVenueIntent)
							.addAction(R.drawable.ic_menu_close_clear_cancel, wrongLocation, pendingWrongLocationIntent)
							.addAction(R.drawable.ic_menu_forward, details, pendingVenueIntent)
							.setPriority(Notification.PRIORITY_MAX)
							.setAutoCancel(true)
							.build();

					NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.notify(NOTIFICATION_ID, notification);
				}
			});
		}

		@Override
		public void handleNearbyNotification(Context context, PilgrimSdkNearbyNotification extras) {
			// NOOP
		}
	};

	public static void dismissNotification(Context context, Intent intent) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
		// After both extras are removed, hasExtra checks on this same intent return false, so the
		// venue and visit id are not read from it again.
		if (intent.hasExtra(VENUE_KEY)) {
			intent.removeExtra(VENUE_KEY);
		}

		if (intent.hasExtra(VISIT_ID_KEY)) {
			intent.removeExtra(VISIT_ID_KEY);
		}
	}

	public static boolean settingsScreen;
}
