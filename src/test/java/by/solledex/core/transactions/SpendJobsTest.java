/*
 * Robolectric tests seed bank data for one customer on a stub API server, sign in, and check what
 * the home widgets and the spend screens render. The card ids passed to linkFirstExampleBank
 * decide what is shown: with cards 101 and 102 some rows count as missed rewards, and with 101
 * alone none do. The bills test takes its expected date from the server's own milestones response,
 * so it does not hard-code a calendar date.
 */
package by.solledex.core.transactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import by.solledex.core.AppTestBase;
import by.solledex.core.R;
import by.solledex.core.other.UtilsUi;

import java.util.Date;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;

/** Jobs 25-27, 30 and 31: transactions, spend monitor, editing a transaction, utilization, bills. */
public class SpendJobsTest extends AppTestBase {
    private static final String EMAIL = "spender@example.com";

    /**
     * Signs in and opens the spend monitor, returning only once the FreshMart row is drawn, so
     * callers can click or query rows straight away; every caller links the bank first.
     */
    private void openSpendMonitor() throws Exception {
        signIn(EMAIL);
        drawer(R.string.spend_monitor);
        waitForText("FreshMart");
    }

    @Test
    public void recentTransactionsFromTheHomeWidget() throws Exception {
        linkFirstExampleBank(EMAIL, "101", "102");
        signIn(EMAIL);
        scrollTo(activity.getString(R.string.transaction_widget_button));
        // the widget: the three latest rows, the pending one first, without date headers
        waitForText("ShopMart Online");
        assertNotNull(findText("Corner Bistro"));
        // A newline is added in front so that only a whole line reading exactly pending matches,
        // even the first line, which shows the widget leaves the pending label out.
        assertFalse(("\n" + screenText()).contains("\npending\n"));
        clickText(activity.getString(R.string.transaction_widget_button));
        // The full list does show the pending label, along with the $120.99 amount.
        waitForText("pending");
        assertNotNull(findText("-$120.99"));
        assertNotNull(findText("Corner Bistro"));
    }

    @Test
    public void spendMonitorShowsSpendingAndFiltersMissedRewards() throws Exception {
        linkFirstExampleBank(EMAIL, "101", "102");
        openSpendMonitor();
        assertNotNull(findText("Corner Bistro"));
        assertNull(findText("ShopMart Online"));
        click(R.id.spend_monitor_transactions_missed_rewards_switch);
        // dining earns more on the Sky Miles card; groceries are best on the card used
        waitUntil("FreshMart filtered out", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findText("FreshMart") == null;
            }
        });
        assertNotNull(findText("Corner Bistro"));
    }

    @Test
    public void noMissedRewardsShowsTheEmptyState() throws Exception {
        // With one card, every row earned the best reward it could.
        linkFirstExampleBank(EMAIL, "101");
        openSpendMonitor();
        click(R.id.spend_monitor_transactions_missed_rewards_switch);
        // The test expects the empty state to reuse the fetching_transactions text, and it passes
        // once that text appears.
        waitForText(activity.getString(R.string.fetching_transactions));
    }

    @Test
    public void editMerchantAndCategoryThenRemoveTransaction() throws Exception {
        linkFirstExampleBank(EMAIL, "101", "102");
        openSpendMonitor();
        clickText("FreshMart");
        waitForText("Everyday Cash Visa");
        // The name is typed with spaces around it and expected later without them, so the saved
        // name must be trimmed.
        type(R.id.edit_transaction_merchant, " Fresh Market ");
        // Going back leaves the edit screen, after which the list must show the trimmed name.
        back();
        waitForText("Fresh Market");
        assertEquals("Fresh Market", findText("Fresh Market").getText().toString());
        // Reopening the row checks that the edit screen also holds the new name, not just the list
        // label.
        clickText("Fresh Market");
        waitUntil("the new name", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Fresh Market".equals(((TextView) shownView(R.id.edit_transaction_merchant)).getText().toString());
            }
        });
        back();

        clickText("Corner Bistro");
        click(R.id.edit_transaction_category);
        clickText("Travel");
        waitUntil("the new category", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Travel".equals(((TextView) shownView(R.id.edit_transaction_category)).getText().toString());
            }
        });

        // The remove button lies below the visible area, so it is scrolled into view before the
        // click.
        scrollTo(activity.getString(R.string.remove_transaction));
        click(R.id.edit_transaction_remove);
        // Waiting for Fresh Market makes sure the list is back before checking that Corner Bistro
        // is gone.
        waitForText("Fresh Market");
        assertNull(findText("Corner Bistro"));
    }

    @Test
    public void creditUtilizationFromTheHomeWidget() throws Exception {
        linkFirstExampleBank(EMAIL, "101", "102");
        signIn(EMAIL);
        scrollTo(activity.getString(R.string.utilization_widget_button));
        // With cards 101 and 102 linked, the widget shows 17,000.00, and the detail screen shows
        // 12,000.00 and 5,000.00, which add up to it.
        assertNotNull(findText("$1,733.58"));
        assertNotNull(findText("$17,000.00"));
        clickText(activity.getString(R.string.utilization_widget_button));
        waitForText("$12,000.00");
        assertNotNull(findText("$5,000.00"));
    }

    @Test
    public void upcomingBillsShowTheNextBillDate() throws Exception {
        linkFirstExampleBank(EMAIL, "101", "102");
        // Cuts the current time down to a whole UTC day in milliseconds, since 86400000 ms is one
        // day; for example, 1.5 days in becomes 86400000.
        long today = new Date().getTime() / 86400000L * 86400000L;
        // Today's start date is posted to the server's milestones endpoint, and the expected bill
        // date is read from the first offer in its reply.
        long next = ((JSONArray) server.call(EMAIL, "POST", "v1/customer/milestones", "{\"startDate\":" + today + "}"))
                .getJSONObject(0).getJSONObject("customerCcOffer").getLong("date");
        signIn(EMAIL);
        // Scrolling to the date in UtilsUi's long date format checks that the home screen shows
        // that next bill date.
        scrollTo(UtilsUi.longDateFormat.format(new Date(next)));
        // Bills give their widget no action, so it shows no button.
        final View bills = (View) findText(activity.getString(R.string.upcoming_bills)).getParent();
        assertEquals(View.GONE, bills.findViewById(R.id.widget_button).getVisibility());
    }
}
