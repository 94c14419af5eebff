/*
 * End-to-end tests of the app's content and support screens: the blog feed, the settings links,
 * the feedback and missing-item report forms, push notifications and the install referrer. Most
 * tests sign in through the real screens, open a screen from the drawer and act as a user would,
 * against the test server that AppTestBase starts fresh for each test. Reports are checked by
 * reading the newest ticket that server recorded. Web pages are checked by the URL the shown web
 * view was last asked to load. The push and referrer tests skip sign-in and only send broadcasts
 * to the app.
 */
package by.solledex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import by.solledex.core.account.auth.AuthStore;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.WallabyApi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ContentJobsTest extends AppTestBase {

    /** The URL the shown screen's web view was asked to load. */
    private String loadedUrl() {
        // A one-element array, because the lambda cannot assign a local; the condition keeps the
        // WebView it found so the return needs no second search.
        final View[] found = new View[1];
        // The condition fails while the current screen has no WebView and while that WebView has
        // loaded nothing yet; waitUntil counts an exception here, such as a screen without a view,
        // as not yet.
        waitUntil("a web page", () -> (found[0] = first(activity.getNavigator().getCurrentFragment().getView(), WebView.class)) != null
                && shadowOf((WebView) found[0]).getLastLoadedUrl() != null);
        return shadowOf((WebView) found[0]).getLastLoadedUrl();
    }

    /** Taps the submit button, which the form's own checks must have enabled. */
    private void submit(final int id) {
        // Asserting first makes a disabled button fail the test here, at the tap a user could not
        // make.
        assertTrue("submit enabled", waitForView(id).isEnabled());
        click(id);
    }

    /** The newest ticket, once the server has it. */
    private JSONObject ticket() {
        // Each test gets a fresh server, so any ticket here came from this test; the newest is the
        // last in the list.
        waitUntil("a ticket", () -> !server.tickets().isEmpty());
        return server.tickets().get(server.tickets().size() - 1);
    }

    @Test
    public void blogFeedPagesAndOpensAnArticle() {
        signIn("ann@example.com");
        drawer(R.string.blog_title);
        waitForText("Do you need a travel card?");
        final RecyclerView list = (RecyclerView) shownView(R.id.recycler_view);
        // Scrolling to the last row each round makes the list ask for its next page, and the
        // condition holds once an article from that page is on screen.
        waitUntil("the second page", () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return findText("Secured cards explained") != null;
        });
        // Exactly 26 rows once the last article shows; a page that was duplicated or dropped would
        // change the count.
        assertEquals(26, list.getAdapter().getItemCount());
        clickText("Secured cards explained");
        // Waiting for the article's date text makes sure the article screen has opened before its
        // web view's URL is read.
        waitForText(activity.getString(R.string.months_ago));
        assertTrue(loadedUrl().endsWith("static/blog/a26.html"));
    }

    @Test
    public void blogRefreshReloadsTheFeedAndKeepsPaging() {
        signIn("ann@example.com");
        drawer(R.string.blog_title);
        waitForText("Do you need a travel card?");
        // Refreshing first means paging must still reach the same 26 rows afterwards, so the
        // refresh reloads the feed and does not add a second copy.
        pullToRefresh();
        final RecyclerView list = (RecyclerView) shownView(R.id.recycler_view);
        waitUntil("every article", () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return findText("Secured cards explained") != null;
        });
        assertEquals(26, list.getAdapter().getItemCount());
    }

    @Test
    public void settingsOpenHelpSecurityLegalShareRateAndClearCache() {
        signIn("ann@example.com");
        // The blog is opened first so that its article page is in the cache, which the clear-cache
        // step checks before and after.
        drawer(R.string.blog_title);
        waitForText("Do you need a travel card?");
        drawer(R.string.settings_and_help);
        waitForText("ann@example.com");
        click(R.id.settings_help);
        // Help opens in the app's web view at the URL held in the app's resources; each back below
        // returns to settings before the next row is tried.
        assertEquals(activity.getString(R.string.url_help), loadedUrl());
        back();
        click(R.id.settings_security);
        waitForText(activity.getString(R.string.security_info));
        back();
        // click only finds views that are on screen, so the lower rows of settings are scrolled
        // into view first.
        scrollToAndClick(R.id.settings_legal);
        click(R.id.link_terms);
        assertEquals(activity.getString(R.string.url_tos), loadedUrl());
        // Two backs are needed: one leaves the terms page, the next leaves the legal screen.
        back();
        back();
        scrollToAndClick(R.id.settings_share);
        // Sharing starts a chooser, and the shared text is read from the intent it wraps.
        final Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(activity.getString(R.string.share_with_friends_body),
                share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        scrollToAndClick(R.id.settings_rate);
        assertEquals("market://details?id=by.solledex.core", shadowOf(activity).getNextStartedActivity().getDataString());
        // The article page is cached before the cache is cleared, so the null below shows the
        // clear removed it.
        assertNotNull(WallabyApi.getApi().getListFromCache(EndpointDefs.ARTICLES(25, 0)));
        scrollToAndClick(R.id.settings_clear_cache);
        dialogButton(Dialog.BUTTON_POSITIVE);
        assertNull(WallabyApi.getApi().getListFromCache(EndpointDefs.ARTICLES(25, 0)));
        // Clearing the cache keeps the user signed in.
        assertTrue(AuthStore.getInstance().isLoggedIn());
    }

    @Test
    public void feedbackIsSentAsATicket() throws Exception {
        signIn("ann@example.com");
        drawer(R.string.settings_and_help);
        scrollToAndClick(R.id.settings_feedback);
        // The feedback form starts with the signed-in user's email filled in.
        assertEquals("ann@example.com", ((TextView) waitForView(R.id.feedback_email)).getText().toString());
        type(R.id.feedback_comment_text, "Love it");
        submit(R.id.feedback_submit);
        final JSONObject ticket = ticket();
        assertEquals("Love it", ticket.getString("body"));
        assertEquals("ann@example.com", ticket.getString("email"));
        // After sending, the app goes back to settings (its help row shows again) and toasts its
        // thanks.
        waitForView(R.id.settings_help);
        assertEquals(activity.getString(R.string.thank_you), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingBankIsReported() throws Exception {
        signIn("ann@example.com");
        drawer(R.string.wallet_title);
        clickText(activity.getString(R.string.banks_caps));
        menuTitled(R.string.search);
        search("Zeta");
        clickText(activity.getString(R.string.bank_not_listed_title));
        // The form opens with Submit disabled until a name is typed; the ticket body holds both
        // the typed name and the search term.
        assertFalse(waitForView(R.id.report_missing_bank_submit).isEnabled());
        type(R.id.report_missing_bank_name, "Zeta Bank");
        submit(R.id.report_missing_bank_submit);
        assertEquals("Bank Name: Zeta Bank (User searched: Zeta)", ticket().getString("body"));
    }

    @Test
    public void missingCardIsReported() throws Exception {
        signIn("ann@example.com");
        drawer(R.string.wallet_title);
        menuTitled(R.string.add_card);
        search("Zeta");
        clickText(activity.getString(R.string.this_card_is_not_listed));
        // The five logos load later; the first child of the fourth container (index 3) is tapped,
        // and the expected body below names that network Visa.
        waitUntil("network logos", () -> ((ViewGroup) activity.findViewById(R.id.network_logos_container)).getChildCount() == 5);
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.network_logos_container)).getChildAt(3)).getChildAt(0).performClick();
        assertFalse(waitForView(R.id.report_missing_card_submit).isEnabled());
        type(R.id.report_missing_card_bank, "Zeta Bank");
        type(R.id.report_missing_card_name, "Zeta Cash");
        type(R.id.report_missing_card_nos, "41234");
        submit(R.id.report_missing_card_submit);
        // Five digits fail the app's check and only a toast appears; with six, the ticket is sent.
        assertEquals("Please provide the first 6 digits of your card to report.", ShadowToast.getTextOfLatestToast());
        type(R.id.report_missing_card_nos, "412345");
        submit(R.id.report_missing_card_submit);
        assertEquals("Network:Visa\nProvider:Zeta Bank\nName:Zeta Cash\nBIN Prefix:412345\nUser search term: Zeta",
                ticket().getString("body"));
    }

    @Test
    public void missingSiteIsReported() throws Exception {
        signIn("ann@example.com");
        drawer(R.string.best_card);
        clickText(activity.getString(R.string.online_caps));
        menuTitled(R.string.search);
        search("Zeta");
        clickText(activity.getString(R.string.report_missing_site));
        assertFalse(waitForView(R.id.report_missing_site_submit).isEnabled());
        type(R.id.report_missing_site_name, "Zeta Shop");
        type(R.id.report_missing_site_url, "zeta.example");
        submit(R.id.report_missing_site_submit);
        assertEquals("Online Merchant Name: Zeta Shop\nOnline Merchant URL: zeta.example (User searched: Zeta)",
                ticket().getString("body"));
    }

    @Test
    public void cardProblemIsReported() throws Exception {
        signIn("ann@example.com");
        drawer(R.string.wallet_title);
        menuTitled(R.string.add_card);
        search("Sky");
        clickText("Sky Miles Mastercard");
        menu(R.id.onboarding_report_problem_with_card);
        type(R.id.feedback_comment_text, "Dining pays 3x now");
        submit(R.id.feedback_submit);
        final JSONObject ticket = ticket();
        assertEquals("Dining pays 3x now", ticket.getString("body"));
        // The ticket's note is itself a JSON string, so it is parsed to read the reported card's
        // id.
        assertEquals("102", new JSONObject(ticket.getString("note")).getJSONObject("card_detail").getString("id"));
    }

    @Test
    public void wrongBestCardIsReported() throws Exception {
        signIn("ann@example.com");
        drawer(R.string.best_card);
        clickText(activity.getString(R.string.online_caps));
        clickText(activity.getString(R.string.best_card_category_title));
        clickText("Dining");
        menuTitled(R.string.title_report_recommendation);
        type(R.id.feedback_comment_text, "Wrong card");
        submit(R.id.feedback_submit);
        final JSONObject ticket = ticket();
        // The labels are one comma-separated string that ends with the kind of recommendation
        // reported.
        assertEquals("solledex-android,merchant,algorithm,CATEGORY", ticket.getString("labels"));
        assertEquals("Dining", new JSONObject(ticket.getString("note")).getJSONObject("category_info").getString("name"));
    }

    @Test
    public void feedbackWithoutACommentOrWithABadEmailIsNotSent() {
        signIn("ann@example.com");
        drawer(R.string.settings_and_help);
        scrollToAndClick(R.id.settings_feedback);
        // Nothing typed yet, so Submit can't be tapped.
        assertFalse(waitForView(R.id.feedback_submit).isEnabled());
        type(R.id.feedback_comment_text, "Love it");
        // The comment is there but the email is not valid; Submit is still enabled, so the check
        // on tapping is what stops the send.
        type(R.id.feedback_email, "ann@");
        submit(R.id.feedback_submit);
        assertEquals("Please enter a comment and a valid email address.", ShadowToast.getTextOfLatestToast());
        // The toast alone is not enough: the server must also have no ticket.
        assertTrue(server.tickets().isEmpty());
    }

    @Test
    public void pushMessageNotifiesAndTheNotificationOpensTheApp() {
        final Application app = RuntimeEnvironment.getApplication();
        // The broadcast is shaped as a push message for this app's package; the "ca" value 7 in
        // the "ll" extra becomes the notification's id, which is read back below.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("message", "Your statement is ready").putExtra("ll", "{\"ca\": 7}"));
        idle();
        final Notification notification = notifications().getNotification(7);
        assertEquals("Your statement is ready", shadowOf(notification).getBigText());
        // The notification's intent carries the message, and launching the activity with it while
        // signed out lands on the onboarding pager.
        final Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("Your statement is ready", open.getStringExtra("message"));
        controller = Robolectric.buildActivity(BaseActivity.class, open).setup();
        activity = controller.get();
        waitForView(R.id.viewPager_onboarding);
    }

    @Test
    public void installReferrerReachesAdjust() {
        // The referrer arrives URL-encoded; the Adjust queue holds it decoded, with %3D turned
        // into "=".
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "adjust_reftag%3Dfriend"));
        idle();
        // The referrer reaches Adjust later, so its click handler's unsent queue is polled until
        // the referrer is there.
        waitUntil("the referrer", () -> adjustQueue("sdkClickHandler", "referrer").contains("adjust_reftag=friend"));
    }
}
