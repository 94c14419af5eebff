/*
 * Drives the account and security flows end to end from the launcher: the tutorial pager, phone,
 * email and Google sign-in, the verification code, PIN entry on first run and from Settings, the
 * lock after time away, the permission screens, sign-out and the environment chooser. Private
 * helpers build each starting state. google() reaches the first-run PIN step, lockedWithPin() adds
 * a PIN and 31 s away, and settingsWithPin() lands on Settings with a PIN set. After each flow,
 * the tests read the AuthStore singleton to check what was stored.
 */
package by.solledex.core.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import by.solledex.core.AppTestBase;
import by.solledex.core.R;
import by.solledex.core.ServerEnvironment;
import by.solledex.core.account.auth.AuthStore;
import by.solledex.core.account.pin.VerifyPinFrag;
import by.solledex.core.home.HomeFrag;
import by.solledex.core.settingsmenu.SettingsFrag;
import by.solledex.core.wallet_onboarding.OnboardingCardStore;

import com.adjust.sdk.Adjust;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 1-10 (account and security) from the launcher activity. AuthStore is instrumented
 * (robolectric.properties), so its 30 s PIN rule reads Robolectric's clock.
 */
public class AccountJobsTest extends AppTestBase {

    /**
     * Keypad button ids indexed by the digit each enters: pin() looks up DIGITS[c - '0'], so '7'
     * gives index 7, seven_button.
     */
    private static final int[] DIGITS = {R.id.zero_button, R.id.one_button, R.id.two_button, R.id.three_button,
            R.id.four_button, R.id.five_button, R.id.six_button, R.id.seven_button, R.id.eight_button, R.id.nine_button};

    @Test
    public void tutorialSkipsToItsLastPageAndSignInComesBackThere() {
        launch();
        click(R.id.skip_button);
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager_onboarding);
        // Skip lands on index 3, the fourth and last tutorial page.
        assertEquals(3, pager.getCurrentItem());
        // The skip button is gone once the last page shows, so its absence marks that page as
        // settled before sign-in is clicked.
        waitUntil("last page", () -> shownView(R.id.skip_button) == null);
        click(R.id.onboarding_sign_in);
        waitForView(R.id.account_user_id_editText);
        assertEquals(activity.getString(R.string.sign_in), activity.getTitle().toString());
        // Back from sign-in must return to the same last page, not restart the tutorial, as the
        // second index check confirms.
        back();
        waitForView(R.id.onboarding_get_started);
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewPager_onboarding)).getCurrentItem());
    }

    @Test
    public void newUserPicksACardThenCreatesAnAccountWithAPhoneAndCode() throws Exception {
        launch();
        click(R.id.skip_button);
        click(R.id.onboarding_get_started);
        // The first network row is clicked only once all five rows are laid out; clicking earlier
        // would find no child at index 0.
        waitUntil("networks", () -> ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildCount() == 5);
        ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        clickText("Everyday Cash Visa");
        scrollToAndClick(R.id.card_details_add_to_wallet);
        click(R.id.wallet_no_more_cards);
        waitForView(R.id.account_user_id_editText).requestFocus();
        click(R.id.use_phone_or_email);
        type(R.id.account_user_id_editText, "5551234567");
        click(R.id.continue_signin_button);
        waitForView(R.id.verify_enter_code);
        waitForText("5551234567");
        // The code typed is whatever the server issued for this phone number, read back through
        // server.codeFor.
        type(R.id.verify_enter_code, server.codeFor("5551234567"));
        click(R.id.verify_next_button);
        waitForView(R.id.pin_entry_dots_container);
        // Reaching the PIN dots means verification succeeded, so the login state and the "mobile"
        // id type are checked only then.
        assertTrue(AuthStore.getInstance().isLoggedIn());
        assertEquals("mobile", AuthStore.getInstance().getUserIdType());
        // The picked card went to the new account; the local store is cleared only then.
        assertNull(OnboardingCardStore.getInstance().getOnboardingCardIds());
        // Adjust, started with the app, holds the sign-up event: there is no network to send it.
        assertTrue(Adjust.isEnabled());
        // Looks in Adjust's package handler queue for an entry whose event_token is the
        // account-create token; the wait allows for the event being queued after the PIN screen
        // appears.
        waitUntil("the sign-up event", () -> adjustQueue("packageHandler", "event_token")
                .contains(activity.getString(R.string.adjust_account_create)));
    }

    @Test
    public void returningUserSignsInWithEmailAndCode() {
        signIn("ann@example.com");
        assertTrue(AuthStore.getInstance().isLoggedIn());
        // After the email and code steps, this user lands on HomeFrag.
        assertTrue(current() instanceof HomeFrag);
    }

    @Test
    public void malformedEmailAndWrongCodeAreRefused() {
        launch();
        click(R.id.skip_button);
        click(R.id.onboarding_sign_in);
        // "ann@example" lacks a domain suffix, so the format dialog appears; its positive button
        // dismisses it and the full address is typed again.
        type(R.id.account_user_id_editText, "ann@example");
        click(R.id.continue_signin_button);
        assertEquals(activity.getString(R.string.email_format_incorrect), dialogTitle());
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        type(R.id.account_user_id_editText, "ann@example.com");
        click(R.id.continue_signin_button);
        waitForView(R.id.verify_enter_code);
        final String code = server.codeFor("ann@example.com");
        // Picks a code that surely differs from the issued one: "000000", or "111111" when
        // "000000" is the real code.
        type(R.id.verify_enter_code, code.equals("000000") ? "111111" : "000000");
        click(R.id.verify_next_button);
        // The error dialog appears only after the code is checked, so its title is waited for
        // rather than read at once.
        waitUntil("error dialog", () -> activity.getString(R.string.verification_code_error).equals(dialogTitle()));
        assertFalse(AuthStore.getInstance().isLoggedIn());
    }

    @Test
    public void googleSignInReachesThePinStep() {
        google("gail@example.com");
        assertTrue(AuthStore.getInstance().isLoggedIn());
        assertEquals("google", AuthStore.getInstance().getUserIdType());
        assertEquals("gail@example.com", AuthStore.getInstance().getUserId());
    }

    @Test
    public void firstRunPinIsSetAfterTwoMatchingEntries() {
        google("gail@example.com");
        // The first entry proposes a PIN and the second must confirm it; 1234 then 4321 don't
        // match, so the mismatch text shows and no PIN is stored.
        pin("1234");
        pin("4321");
        waitForText(activity.getString(R.string.pin_not_a_match));
        assertFalse(AuthStore.getInstance().usingPin());
        // A matching pair sets the PIN and moves on to the permission screen.
        pin("1234");
        pin("1234");
        waitForView(R.id.permission_grant);
        assertTrue(AuthStore.getInstance().canVerifyPin("1234"));
    }

    @Test
    public void pinUnlocksTheAppAfterThirtySecondsAway() {
        lockedWithPin("1234");
        // A wrong PIN leaves the user on VerifyPinFrag; idle() lets any screen change settle
        // before the check.
        pin("1111");
        idle();
        assertTrue(current() instanceof VerifyPinFrag);
        pin("1234");
        waitForView(R.id.permission_grant);
    }

    @Test
    public void fifthWrongPinSignsOut() {
        lockedWithPin("1234");
        // Five wrong entries bring up a dialog; backing out of it doesn't lift the lock, since a
        // sixth wrong entry shows a dialog again.
        for (int i = 0; i < 5; i++) {
            pin("1111");
        }
        dialog().onBackPressed();
        pin("1111");
        assertTrue(dialog().isShowing());
        // The neutral button leads back to the tutorial with both the login and the PIN cleared.
        dialogButton(DialogInterface.BUTTON_NEUTRAL);
        waitForView(R.id.onboarding_get_started);
        assertFalse(AuthStore.getInstance().isLoggedIn());
        assertFalse(AuthStore.getInstance().usingPin());
    }

    @Test
    public void permissionScreensGrantFineThenCoarseLocation() {
        google("gail@example.com");
        // From the first-run PIN step, the pin_settings menu item leads on to the permission
        // screen.
        menu(R.id.pin_settings);
        click(R.id.permission_grant);
        // Fine location is requested with code 2 and coarse with code 1; grant() checks which
        // permission was asked for before answering.
        grant(Manifest.permission.ACCESS_FINE_LOCATION, 2);
        waitForText(activity.getString(R.string.allow_location_while_using));
        click(R.id.permission_grant);
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, 1);
        waitForText(activity.getString(R.string.home));
        assertTrue(current() instanceof HomeFrag);
        final LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With coarse location granted, the app has at least one location listener registered.
        assertFalse(shadowOf(locations).getRequestLocationUpdateListeners().isEmpty());
    }

    @Test
    public void pinIsChangedFromSettings() {
        settingsWithPin("1234");
        scrollToAndClick(R.id.settings_update_pin);
        pin("9999");
        // The old PIN is checked first: 9999 is refused, and 1234 leads to the new-PIN prompt.
        waitForText(activity.getString(R.string.pin_incorrect));
        pin("1234");
        waitForText(activity.getString(R.string.enter_your_new_pin));
        // The new PIN is entered twice to confirm it before Settings comes back.
        pin("5678");
        pin("5678");
        waitFor(SettingsFrag.class);
        assertTrue(AuthStore.getInstance().canVerifyPin("5678"));
    }

    @Test
    public void pinIsTurnedOffFromSettings() {
        settingsWithPin("1234");
        // Turning the toggle off asks for the current PIN, after which the update-PIN row is
        // hidden.
        scrollToAndClick(R.id.settings_pin_change_toggle);
        pin("1234");
        waitFor(SettingsFrag.class);
        assertFalse(AuthStore.getInstance().usingPin());
        assertEquals(View.GONE, activity.findViewById(R.id.settings_update_pin).getVisibility());
    }

    @Test
    public void signOutReturnsToTheTutorial() {
        signIn("ann@example.com");
        settings();
        scrollToAndClick(R.id.settings_signout);
        dialogButton(DialogInterface.BUTTON_NEUTRAL);
        waitForView(R.id.viewPager_onboarding);
        assertFalse(AuthStore.getInstance().isLoggedIn());
        // After sign-out the tutorial starts over at page 0, unlike going back from sign-in, which
        // keeps the last page.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewPager_onboarding)).getCurrentItem());
    }

    @Test
    public void environmentChooserStoresTheChoice() {
        launch();
        click(R.id.skip_button);
        // Seven taps on the environment switcher open the password dialog read below.
        for (int i = 0; i < 7; i++) {
            click(R.id.environment_switcher);
        }
        final EditText password = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.environment_password);
        password.setText("onewallet");
        // The password is submitted through the IME done action, as the keyboard's done key would
        // send it; idle() lets the chooser open.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        // Item index 2 in the chooser is stored as ServerEnvironment.QA, as the last assertion
        // checks.
        choose(2);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ServerEnvironment.QA, ServerEnvironment.getEnvironment());
    }

    /** Through the tutorial's sign-in screen and the Google sign-in stand-in, to the first-run PIN step. */
    private void google(final String email) {
        launch();
        click(R.id.skip_button);
        click(R.id.onboarding_sign_in);
        click(R.id.account_signin_google);
        // The Google button starts an activity for a result; the test checks its action, then
        // answers with RESULT_OK carrying the email and a server auth code.
        final Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInApi.EXTRA_EMAIL, email).putExtra(GoogleSignInApi.EXTRA_SERVER_AUTH_CODE, "g-code"));
        waitForView(R.id.pin_entry_dots_container);
    }

    /** Signed in with a PIN set on the first run; the app is then away 31 s and comes back locked. */
    private void lockedWithPin(final String digits) {
        google("gail@example.com");
        pin(digits);
        pin(digits);
        waitForView(R.id.permission_grant);
        // The activity is paused and stopped, the main looper's clock moves 31 s, one past the 30
        // s rule, and restart and resume bring back the PIN lock.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        controller.restart().resume();
        idle();
        assertTrue(current() instanceof VerifyPinFrag);
    }

    /** Signed in, sets the PIN from Settings and lands there again. */
    private void settingsWithPin(final String digits) {
        signIn("ann@example.com");
        settings();
        // From Settings the PIN toggle asks for a new PIN twice; the update-PIN row then becomes
        // visible.
        scrollToAndClick(R.id.settings_pin_change_toggle);
        pin(digits);
        pin(digits);
        waitFor(SettingsFrag.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_update_pin).getVisibility());
    }

    private void settings() {
        // Opens Settings from the drawer and returns only once SettingsFrag is current and
        // resumed.
        drawer(R.string.settings_and_help);
        waitFor(SettingsFrag.class);
    }

    private void pin(final String digits) {
        // Waits for the PIN dots first, so a call can follow a screen change; a non-digit such as
        // 'a' gives index 49, outside DIGITS, and throws.
        waitForView(R.id.pin_entry_dots_container);
        for (char digit : digits.toCharArray()) {
            click(DIGITS[digit - '0']);
        }
    }

    /** Grants the permission the app asked for, as the system dialog would, and hands back the result. */
    private void grant(final String permission, final int requestCode) {
        // The app's last request must name this permission first; it is then granted on the
        // application and reported through onRequestPermissionsResult with the same code.
        assertEquals(permission, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        activity.onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
    }

    private void waitFor(final Class<? extends Fragment> screen) {
        // Requires isResumed as well as the class, so a fragment that is only being attached
        // doesn't count as arrived.
        waitUntil(screen.getSimpleName(), () -> screen.isInstance(current()) && current().isResumed());
    }
}
