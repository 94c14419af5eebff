/*
 * Robolectric tests drive the app end to end against a stub API server for the notification
 * centre, the per-channel alert settings and the place alerts raised when the location SDK reports
 * a visit. Each test signs in the one customer below and acts through helpers inherited from
 * AppTestBase. Where a setting or alert is stored, the test also checks the server's own state
 * through server.call. Place alerts are raised by handing a place notification straight to the
 * SDK's notification handler and are read back from the shadowed notification manager. A tap is
 * simulated by replaying the intent saved in the alert's PendingIntent into the activity.
 */
package by.solledex.core.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import by.solledex.core.AppTestBase;
import by.solledex.core.BaseActivity;
import by.solledex.core.BaseApp;
import by.solledex.core.R;
import by.solledex.core.account.auth.AuthStore;

import apistub.ApiServer;

import com.foursquare.api.types.Venue;
import com.foursquare.pilgrim.CurrentPlace;
import com.foursquare.pilgrim.PilgrimSdk;
import com.foursquare.pilgrim.PilgrimSdkPlaceNotification;
import com.foursquare.pilgrim.VisitFeedback;

import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class AlertJobsTest extends AppTestBase {

    /**
     * Every test acts as this customer, and server calls and bank linking are keyed by it.
     */
    private static final String EMAIL = "ann@example.com";

    @Test
    public void notificationCenterOpensABankAlertAndClearsAll() throws Exception {
        // Connecting First Example Bank leaves an alert about it.
        linkFirstExampleBank(EMAIL);
        signIn(EMAIL);
        drawer(R.string.notifications);
        // Only an alert about a bank leads anywhere: to the wallet's banks tab.
        pullToRefresh();
        // The welcome alert leads nowhere, so after tapping it the screen name must still be
        // NotificationsFrag.
        clickText("Welcome!");
        assertEquals("NotificationsFrag", screen());
        clickText("First Example Bank");
        assertEquals("WalletFrag 1", screen());
        back();
        click(R.id.notification_clear);
        // Clearing must hold both in the UI and on the server, so a list emptied only on screen
        // would not pass; the wait polls until both are true.
        waitUntil("alerts cleared", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return findText("Welcome!") == null
                        && ((JSONArray) server.call(EMAIL, "GET", "v1/customer/alerts", null)).length() == 0;
            }
        });
    }

    @Test
    public void alertSettingsFlipChannelsOnTheServer() throws Exception {
        signIn(EMAIL);
        drawer(R.string.settings_and_help);
        click(R.id.settings_alerts);
        // Best card nearby offers no email.
        assertEquals(View.INVISIBLE,
                row("Best card nearby").findViewById(R.id.alert_notification_email).getVisibility());
        // After each toggle click the test waits for the recycler view, so the two changes are
        // applied one after the other.
        row("Bank connections").findViewById(R.id.alert_notification_email).performClick();
        waitForView(R.id.recycler_view);
        row("Best card nearby").findViewById(R.id.alert_notification_mobile).performClick();
        waitForView(R.id.recycler_view);
        // The indexes assume the server lists the groups in a fixed order: group 0 must have email
        // on, group 2 must have its alert status off and group 1 must keep its alert status on,
        // matching the two clicks above.
        final JSONArray groups = (JSONArray) server.call(EMAIL, "GET", "v1/customer/notifications", null);
        assertEquals(true, groups.getJSONObject(0).getBoolean("email_status"));
        assertEquals(false, groups.getJSONObject(2).getBoolean("alert_status"));
        assertEquals(true, groups.getJSONObject(1).getBoolean("alert_status"));
    }

    @Test
    public void anAlertSettingTheServerMissesFlipsBack() throws Exception {
        signIn(EMAIL);
        drawer(R.string.settings_and_help);
        click(R.id.settings_alerts);
        // The toggle starts off, so finding it off later shows it was flipped back rather than
        // never changed.
        assertFalse(row("Bank connections").findViewById(R.id.alert_notification_email).isActivated());
        // With the server stopped the change request cannot succeed, and the test expects the
        // screen to undo the toggle.
        server.stop();
        row("Bank connections").findViewById(R.id.alert_notification_email).performClick();
        waitUntil("the screen back with the email toggle off", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                final TextView name = findText("Bank connections");
                // The row is found again through its label because the screen may have been
                // redrawn after the failure, and isShown rules out a view that is no longer on
                // screen.
                return name != null && name.isShown()
                        && !((View) name.getParent()).findViewById(R.id.alert_notification_email).isActivated();
            }
        });
        // Restarting leaves the server field pointing at a running instance again.
        server = ApiServer.start();
    }

    @Test
    public void aVisitPostsAnAlertNamingTheBestCardThatOpensTheVenueOrReportsAWrongOne() throws Exception {
        // The user holds cards 101 and 103, and the alert text below expects the Gold Dining Card
        // to be picked as the best one for this venue.
        holds(EMAIL, "101", "103");
        signIn(EMAIL);
        visit("v1", "Corner Bistro");
        final Notification alert = waitForAlert();
        assertEquals("You are at Corner Bistro", alert.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Use your Gold Dining Card here for the best rewards.",
                alert.extras.getString(Notification.EXTRA_TEXT));
        // Feeding the intent saved in the alert's PendingIntent to the running activity as a new
        // intent stands in for a tap.
        controller.newIntent(shadowOf(alert.contentIntent).getSavedIntent());
        waitUntil("venue details", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The reward text is filled in after navigation, so the wait polls for its prefix
                // rather than asserting at once.
                return ((TextView) activity.findViewById(R.id.detail_reward_description)).getText().toString()
                        .startsWith("4x Membership Points");
            }
        });
        assertEquals("NearbyDetailsFrag", screen());
        assertNotNull(findText("Corner Bistro"));

        visit("v1", "Corner Bistro");
        // "Wrong place" tells Pilgrim and takes the alert away.
        final Notification.Action wrongPlace = waitForAlert().actions[0];
        assertEquals(activity.getString(R.string.ambient_alerts_wrong_location), wrongPlace.title);
        controller.newIntent(shadowOf(wrongPlace.actionIntent).getSavedIntent());
        assertTrue(notifications().getAllNotifications().isEmpty());
        // Feedback sent to PilgrimSdk is kept in a static map keyed by visit id, read here by
        // reflection; visit-1 is the id that visit() always uses.
        final Map<?, ?> feedback = ReflectionHelpers.getStaticField(PilgrimSdk.class, "feedback");
        assertEquals(VisitFeedback.WRONG_VENUE, feedback.get("visit-1"));
    }

    @Test
    public void anAlertTappedAfterSignOutOpensNoVenue() throws Exception {
        holds(EMAIL, "103");
        signIn(EMAIL);
        visit("v1", "Corner Bistro");
        final Intent tap = shadowOf(waitForAlert().contentIntent).getSavedIntent();
        // The tap intent is captured before shutdown so it can be replayed once the session is
        // gone.
        BaseApp.getInstance().shutdown(false);
        waitUntil("signed out", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AuthStore.getInstance().isLoggedIn();
            }
        });
        // A fresh activity is built from the saved intent, as a tap after shutdown would start
        // one, and the test expects the login screen instead of the venue.
        controller = Robolectric.buildActivity(BaseActivity.class, tap).setup();
        activity = controller.get();
        idle();
        assertEquals("OnboardingLoginFrag", screen());
    }

    /**
     * Polls until at least one notification is posted and returns the first one in the manager's
     * list.
     */
    private Notification waitForAlert() {
        waitUntil("alert", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !notifications().getAllNotifications().isEmpty();
            }
        });
        return notifications().getAllNotifications().get(0);
    }

    /**
     * Skips real location detection by passing a place notification straight to the SDK's handler;
     * the visit id is always visit-1, so feedback is looked up under that key.
     */
    private static void visit(String venueId, String name) {
        PilgrimSdk.get().getNotificationHandler().handlePlaceNotification(BaseApp.getInstance(),
                new PilgrimSdkPlaceNotification(new CurrentPlace("visit-1", new Venue(venueId, name))));
    }

    /**
     * Treats the label's parent as the settings row, so the toggle ids are found among the label's
     * siblings; it waits for the label first because findText returns null until it is drawn.
     */
    private View row(String name) {
        waitForText(name);
        return (View) findText(name).getParent();
    }
}
