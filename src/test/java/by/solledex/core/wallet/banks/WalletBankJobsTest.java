/*
 * Robolectric tests for connecting, refreshing, linking and removing banks from the wallet's banks
 * tab. Helpers open the tab and fill the connect screen's login fields by position. poll then
 * runs, by hand, the status service the app asked to start. It takes that service from the
 * application's started-service queue, so the order matters: a test polls only after the app has
 * started the service, and once the screens' own bank reads have finished.
 */
package by.solledex.core.wallet.banks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import by.solledex.core.AppTestBase;
import by.solledex.core.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class WalletBankJobsTest extends AppTestBase {

    @Test
    public void connectsABankFoundBySearchAndPollsUntilLinked() {
        signIn("search@example.com");
        openBanksTab();
        click(R.id.bank_empty_connect);
        // The don't-see-bank entry is clicked only after scrolling the bank list to its end.
        scrollToEnd();
        clickText(activity.getString(R.string.dont_see_bank));
        search("Lake");
        clickText("Lakeside Credit Union");
        waitForText("www.lakeside.example");
        submitLogin("555123", "2468");
        poll();
        // A login with no challenge should leave no notification once polling is done.
        assertTrue(notifications().getAllNotifications().isEmpty());
        click(R.id.connect_more_banks_no_more);
        waitForText("Rotating Rewards");
    }

    @Test
    public void answersABanksChallengeFromItsNotification() {
        signIn("challenge@example.com");
        openBanksTab();
        click(R.id.bank_empty_connect);
        clickText("Harbor Trust Bank");
        clickText("Harbor Trust Bank");
        waitForText("www.harbortrust.example");
        submitLogin("harbor", "harbor1234");
        poll();
        final Notification notification = notifications().getAllNotifications().get(0);
        // The notification's content intent is replayed into the activity as a new intent, as
        // tapping it would do.
        controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        idle();
        clickText(activity.getString(R.string.verify));

        waitForText("In what city were you born?");
        // Submitting with no answer must show the challenge error dialog instead of moving to the
        // next question.
        click(R.id.bank_challenge_submit);
        assertEquals(activity.getString(R.string.bank_challenge_error_title), dialogTitle());
        ShadowDialog.getLatestDialog().dismiss();
        type(R.id.bank_challenge_text_answer, "Springfield");
        ((TextView) shownView(R.id.bank_challenge_text_answer)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForText("Which street have you lived on?");
        // The second question is a choice, answered by clicking the option's text before
        // submitting.
        findText("Oak Avenue").performClick();
        click(R.id.bank_challenge_submit);
        waitForText("What colour is this picture?");
        // The picture question's image must have been decoded into a bitmap.
        assertNotNull(((BitmapDrawable) ((ImageView) shownView(R.id.bank_challenge_image_view)).getDrawable()).getBitmap());
        type(R.id.bank_challenge_text_answer, "green");
        click(R.id.bank_challenge_submit);

        // After the last answer the poller runs again, and the bank's cards should then appear on
        // the banks tab.
        poll();
        openBanksTab();
        waitForText("Gold Card");
    }

    @Test
    public void refreshesShowsAndRemovesAConnectedBank() {
        signIn("manage@example.com");
        connectFirstExampleBank();
        click(R.id.connect_more_banks_no_more);
        // Right after connecting, the tab is expected to show the bank as linking. A pull to
        // refresh should then bring in its cards.
        waitForText(activity.getString(R.string.bank_linking));
        pullToRefresh();
        waitForText("Sky Miles");

        clickText("First Example Bank");
        waitForText(activity.getString(R.string.signed_in_as, "demo"));
        assertNotNull(findText("Cash Visa"));
        scrollToAndClick(R.id.bank_details_delete);
        // Confirming the delete dialog should remove the bank; the empty-state connect button
        // coming back shows that none remains.
        dialogButton(Dialog.BUTTON_POSITIVE);
        waitForView(R.id.bank_empty_connect);
    }

    @Test
    public void linksACardToABankAccount() {
        signIn("link@example.com");
        connectFirstExampleBank();
        poll();
        click(R.id.connect_more_banks_no_more);
        clickText(activity.getString(R.string.link_now));
        waitForText("Cash Visa (4321)");
        clickText("Everyday Cash Visa");
        clickText("+1");
        final Dialog features = ShadowDialog.getLatestDialog();
        final RecyclerView list = (RecyclerView) features.findViewById(R.id.frag_card_features_recycler_view);
        // The features dialog is expected to hold five entries, counted through the adapter so
        // that rows off screen count too.
        assertEquals(5, list.getAdapter().getItemCount());
        features.findViewById(R.id.frag_card_features_cancel).performClick();
        scrollToAndClick(R.id.link_card_details_button);
        // The amount is awaited as the sign that the card's link took effect.
        waitForText("$523.18");
        // Unlinked from the bank's details, the card is no longer linked.
        openBanksTab();
        clickText("First Example Bank");
        clickText(activity.getString(R.string.unlink_card));
        drawer(R.string.wallet_title);
        clickText("Everyday Cash Visa");
        // Once unlinked from the bank's details, the card's details should offer the connect-bank
        // button again.
        waitForView(R.id.card_details_connect_bank);
    }

    @Test
    public void refusesABankWithoutLoginsAndAnEmptyLoginField() {
        signIn("mistake@example.com");
        openBanksTab();
        click(R.id.bank_empty_connect);
        scrollToEnd();
        clickText("Old Mill Savings");
        // The no-bank alert is awaited before its title is read. Dismissing it returns to the bank
        // list for the next pick.
        waitUntil("no bank dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.no_bank_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // The list of banks is back for another pick.
        clickText("Lakeside Credit Union");
        waitForText("www.lakeside.example");
        // A password of a single space is expected to be refused, giving the login-failed dialog.
        fillLogin("demo", " ");
        click(R.id.connect_bank_submit);
        assertEquals(activity.getString(R.string.bank_login_failed_title), dialogTitle());
        // getNextStartedService gives null when no start is queued, so the refused login must not
        // have started the status poller.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    private void openBanksTab() {
        drawer(R.string.wallet_title);
        clickText(activity.getString(R.string.banks_caps));
    }

    /** Scrolls the shown list to its end, as a user would. */
    private void scrollToEnd() {
        final RecyclerView list = (RecyclerView) waitForView(R.id.recycler_view);
        // Waits for more than one row so that scrolling has somewhere to go; itemCount - 1 is the
        // last position.
        waitUntil("the list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // idle runs queued main-looper work, so the scrolled-to rows are laid out before being
        // found by their text.
        idle();
    }

    /**
     * Ends on the connect-more-banks screen and does not poll, so each caller chooses whether and
     * when to run the poller.
     */
    private void connectFirstExampleBank() {
        openBanksTab();
        click(R.id.bank_empty_connect);
        clickText("First Example Bank");
        waitForText("www.firstexample.example");
        submitLogin("demo", "demo1234");
    }

    /**
     * Puts each value into the field at the same position, so values must follow the bank's field
     * order and may not outnumber the laid-out fields. idle then runs the work queued by the
     * edits.
     */
    private void fillLogin(final String... values) {
        final RecyclerView fields = (RecyclerView) waitForView(R.id.connect_bank_key_fields);
        for (int i = 0; i < values.length; i++) {
            ((EditText) fields.getChildAt(i)).setText(values[i]);
        }
        idle();
    }

    /**
     * Waits for the connect-more-banks screen, so it suits only logins the app accepts; a refused
     * login uses fillLogin and click instead.
     */
    private void submitLogin(final String... values) {
        fillLogin(values);
        click(R.id.connect_bank_submit);
        waitForView(R.id.connect_more_banks_no_more);
    }

    /**
     * Runs the poller the app started, once the screens' own bank reads are done: a read of theirs
     * that ends after the poller's would leave the cache showing the bank as still linking.
     */
    private void poll() {
        waitForNetworkIdle();
        // The intent the app passed when starting the service is reused to build it. The service
        // is then created and given one start command with start id 1; taking the intent removes
        // it from the queue.
        final ServiceController<BankStatusPoller.BankStatusService> service = Robolectric.buildService(
                BankStatusPoller.BankStatusService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        // The service counts as finished only when it stops itself; destroy then ends its
        // lifecycle.
        waitUntil("the poller to stop", () -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }
}
