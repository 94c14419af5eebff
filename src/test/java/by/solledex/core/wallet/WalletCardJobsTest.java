/*
 * Robolectric tests that drive the wallet's card screens the way a user would, then check both
 * what the screen shows and what the server holds. Server state is read back with server.call as
 * the same customer the test signed in as. Several tests first call holds or linkFirstExampleBank
 * for that customer before opening the wallet. Saves reach the server after the UI has moved on,
 * so each server check sits inside a waitUntil poll rather than running straight after the click.
 * listText and texts turn a RecyclerView's rows into one string, so that rows not laid out on
 * screen can still be checked.
 */
package by.solledex.core.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import by.solledex.core.AppTestBase;
import by.solledex.core.R;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WalletCardJobsTest extends AppTestBase {
    /**
     * The one customer every test signs in as; every server read below is made as this customer
     * too.
     */
    private static final String EMAIL = "wallet@example.com";

    /** The server's copy of the wallet's first card. */
    private JSONObject serverCard() throws Exception {
        // Takes the numeric id of the first wallet entry and fetches that entry's full record.
        // With no cards, getJSONObject(0) throws JSONException, which fails the calling test.
        final JSONArray cards = (JSONArray) server.call(EMAIL, "GET", "v1/customer/cards", null);
        // The detail call is keyed by the entry's own long id, not by its string card_id (for
        // example "101"), which is a separate field of the record.
        return (JSONObject) server.call(EMAIL, "GET", "v1/customer/card/" + cards.getJSONObject(0).getLong("id"), null);
    }

    /** Signs in and opens the wallet from the drawer. */
    private void openWallet() {
        signIn(EMAIL);
        drawer(R.string.wallet_title);
        // Waiting for the cards heading keeps later clicks from landing before the wallet screen
        // is up.
        waitForText(activity.getString(R.string.cards_caps));
    }

    /**
     * Opens the wallet and then the named card. openCardAgain alone is for when the wallet list is
     * already showing, as after back() in setsTheLinkedCardTiles.
     */
    private void openCard(final String name) {
        openWallet();
        openCardAgain(name);
    }

    private void openCardAgain(final String name) {
        clickText(name);
        waitForView(R.id.card_details_name);
        // The details name can appear before the option grid is bound, so the grid is polled until
        // it has a child; later tile clicks rely on this.
        waitUntil("tiles", () -> ((RecyclerView) activity.findViewById(R.id.card_options_grid)).getChildCount() > 0);
    }

    /** All the list's rows as text, as scrolling through it would show them. */
    @SuppressWarnings("unchecked")
    private static String listText(final RecyclerView list) {
        final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        final StringBuilder text = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row gets a fresh holder straight from the adapter instead of the list's
            // laid-out children, so every position up to getItemCount is included, even rows never
            // scrolled into view. The holders are never attached to the list.
            final RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            texts(row.itemView, text);
        }
        return text.toString();
    }

    /**
     * Walks the view tree depth first, appending each TextView's text followed by a newline.
     * Buttons, CheckBoxes and EditTexts extend TextView, so their text counts too.
     */
    private static void texts(final View view, final StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        // Putting the instanceof test in the loop condition ends the loop at once for views that
        // are not groups, so leaves need no separate branch.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /** The reward category dialog's row at this position, once shown. */
    private CheckBox row(final int position) {
        final RecyclerView rows = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.reward_options_recyclerview);
        // Waits until the dialog's list has more than position children; row(3), for example,
        // needs four laid-out rows. getChildAt indexes laid-out children, which match adapter
        // positions only while the list is unscrolled, and the cast expects each row's root view
        // to be a CheckBox.
        waitUntil("row", () -> rows.getChildCount() > position);
        return (CheckBox) rows.getChildAt(position);
    }

    @Test
    public void addsACardByNetwork() {
        openWallet();
        waitForText(activity.getString(R.string.no_cards_added));
        menuTitled(R.string.add_card);
        // The test expects exactly five network rows before it picks the first.
        waitUntil("networks", () -> ((RecyclerView) shownView(R.id.recycler_view)).getChildCount() == 5);
        ((RecyclerView) shownView(R.id.recycler_view)).getChildAt(0).performClick(); // Visa comes first
        idle();
        clickText("Everyday Cash Visa");
        waitForView(R.id.card_details_name);
        scrollToAndClick(R.id.card_details_add_to_wallet);
        // Declining to add another card should lead back to the wallet list, which must then show
        // the added card under the cards heading.
        click(R.id.wallet_no_more_cards);
        waitForText("Everyday Cash Visa");
        assertNotNull(findText(activity.getString(R.string.cards_caps)));
    }

    @Test
    public void addsACardByItsFirstSixDigitsOrItsName() throws Exception {
        openWallet();
        menuTitled(R.string.search);
        // The first search uses the card's six leading digits. The second search, by part of its
        // name, finds the same card once it is already in the wallet.
        search("414720");
        clickText("Everyday Cash Visa");
        waitForView(R.id.card_details_name);
        scrollToAndClick(R.id.card_details_add_to_wallet);
        click(R.id.wallet_add_another_card);
        search("cash");
        clickText("Everyday Cash Visa");
        // Picking a card already held must raise the already-added dialog instead of adding it
        // again. The server's first entry must still be catalogue card "101".
        assertEquals(activity.getString(R.string.card_already_added), dialogTitle());
        assertEquals("101", serverCard().getString("card_id"));
    }

    @Test
    public void reordersTheWalletsCards() throws Exception {
        // The cards start as 101, 102, 103. Dragging card 101 to position 1 should give 102, 101,
        // 103, which the wait below checks by card_id.
        holds(EMAIL, "101", "102", "103");
        openWallet();
        drag("Everyday Cash Visa", 1);
        // Going home and then back to the wallet makes the final screen check read the list as it
        // is shown anew, not the list left over from the drag.
        drawer(R.string.home);
        waitUntil("order sent", () -> ((JSONArray) server.call(EMAIL, "GET", "v1/customer/cards", null))
                .getJSONObject(0).getString("card_id").equals("102"));
        drawer(R.string.wallet_title);
        waitForText("Gold Dining Card");
        final String screen = screenText();
        // Order is checked by where each name first appears in the screen text. The expected order
        // is card 102, then 101, then 103.
        assertTrue(screen, screen.indexOf("Sky Miles") < screen.indexOf("Everyday Cash") && screen.indexOf("Everyday Cash") < screen.indexOf("Gold Dining"));
    }

    @Test
    public void showsAndRemovesACard() throws Exception {
        holds(EMAIL, "105");
        openCard("Travel Rewards JCB");
        assertNotNull(findText("Harbor Trust Bank"));
        // Opening the card's connect-bank page and coming back checks that the details screen
        // survives the round trip before the card is removed.
        scrollToAndClick(R.id.card_details_connect_bank);
        waitForText("www.harbortrust.example");
        back();
        waitForView(R.id.card_details_name);
        menu(R.id.wallet_remove_card);
        waitForText(activity.getString(R.string.no_cards_added));
        // Removal must empty the server's card list too, not just the screen.
        assertEquals(0, ((JSONArray) server.call(EMAIL, "GET", "v1/customer/cards", null)).length());
    }

    @Test
    public void setsTheRewardTilesAndTipsOnAnUnlinkedCard() throws Exception {
        holds(EMAIL, "103");
        openCard("Gold Dining Card");
        tile(R.string.reward_type);
        choose(1);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Choosing the second reward type should store unit id 32 on the card's snapshot. optInt
        // gives 0 while the field is absent, so the poll keeps waiting.
        waitUntil("reward unit", () -> serverCard().getJSONObject("snapshot").optInt("custom_reward_unit_id") == 32);
        tile(R.string.reward_value);
        waitUntil("reward value", () -> dialog().findViewById(R.id.first_picker) != null);
        ((NumberPicker) dialog().findViewById(R.id.second_picker)).setValue(1);
        ((NumberPicker) dialog().findViewById(R.id.third_picker)).setValue(2);
        ((NumberPicker) dialog().findViewById(R.id.fourth_picker)).setValue(5);
        // The test expects the second, third and fourth pickers, set to 1, 2 and 5, to come back
        // from the server as an override of 0.0125 for offer 503. The first picker is left as the
        // dialog shows it.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Reward values are read with a POST, because this call takes the offer id in its JSON
        // body.
        waitUntil("reward value saved", () -> ((JSONArray) server.call(EMAIL, "POST", "v1/customer/cardprogram/reward", "{\"ccOfferId\":503}"))
                .getJSONObject(0).optDouble("overrideUnitValue") == 0.0125);
        tile(R.string.anniversary_date);
        // On a card with no bank link, the anniversary tile is expected to answer with the
        // connect-bank toast only.
        assertEquals(activity.getString(R.string.connect_bank_for_anniversary), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setsTheLinkedCardTiles() throws Exception {
        linkFirstExampleBank(EMAIL, "101");
        openCard("Everyday Cash Visa");
        scrollToAndClick(R.id.utilization_payment_date_view);
        choose(19);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        final TextView closing = (TextView) activity.findViewById(R.id.utilization_closing_date);
        // The closing-date text is captured first, so the wait can detect the change by comparing
        // with it rather than with a fixed string.
        final String before = closing.getText().toString();
        scrollToAndClick(R.id.utilization_closing_date_view);
        choose(4);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("closing day saved", () -> !closing.getText().toString().equals(before));
        final String shown = closing.getText().toString();
        // Going back and reopening the card reads it again. The closing day shown must then be the
        // saved one, not just the dialog's local change.
        back();
        openCardAgain("Everyday Cash Visa");
        waitUntil("closing day read back", () -> ((TextView) activity.findViewById(R.id.utilization_closing_date)).getText().toString().equals(shown));
        tile(R.string.max_credit_utilization);
        first(dialog().getWindow().getDecorView(), NumberPicker.class).setValue(3);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        tile(R.string.dont_use_card);
        choose(6);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        tile(R.string.anniversary_date);
        pickDate(2020, 4, 15);
        scrollToAndClick(R.id.utilization_apr_view);
        final EditText apr = first(dialog().getWindow().getDecorView(), EditText.class);
        apr.setText("");
        // Clearing the APR field must disable the positive button, so an empty value can't be
        // saved.
        assertFalse(dialog().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        apr.setText("12.5");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // 12.5 is expected to display with two decimals and a percent sign.
        assertEquals("12.50%", ((TextView) shownView(R.id.utilization_apr)).getText().toString());
        waitUntil("saved", () -> serverCard().getJSONObject("snapshot").has("custom_apr"));
        final JSONObject saved = serverCard().getJSONObject("snapshot");
        // The test expects picker value 3 to save 0.3, choice 6 to save 10 days from close, choice
        // 19 to save payment day 20 and choice 4 to save statement day 5. Joining all five values
        // into one string makes a failure show every value at once.
        assertEquals("0.3 10 12.5 20 5", saved.getDouble("max_utilization_pct") + " " + saved.getInt("min_days_from_close")
                + " " + saved.getDouble("custom_apr") + " " + saved.getInt("custom_payment_due_day") + " " + saved.getInt("custom_statement_end_day"));
        final Calendar opened = Calendar.getInstance();
        opened.setTimeInMillis(saved.getLong("account_open_date"));
        // Calendar.MONTH counts from 0, so "2020-4-15" matches pickDate's month argument 4 exactly
        // as passed. The millis are read in the test's default time zone.
        assertEquals("2020-4-15", opened.get(Calendar.YEAR) + "-" + opened.get(Calendar.MONTH) + "-" + opened.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void showsACardsTransactionHistory() throws Exception {
        linkFirstExampleBank(EMAIL, "101");
        openCard("Everyday Cash Visa");
        tile(R.string.transaction_history);
        waitForText("Corner Bistro");
        // Waiting for one merchant first ensures the list has loaded. listText then binds every
        // row, so entries below the visible area are checked too.
        final String history = listText((RecyclerView) shownView(R.id.recycler_view));
        assertTrue(history, history.contains("ShopMart Online") && history.contains("Payment, thank you"));
        assertFalse(history, history.contains("FlyAway Travel")); // the bank's other account
    }

    @Test
    public void refusesTooManyRewardCategoriesThenSavesTwo() throws Exception {
        holds(EMAIL, "104");
        openCard("Rotating Rewards Discover");
        tile(R.string.reward_category);
        row(0).performClick(); // "Pick two 5% categories"
        // After the first click the rows change. The wait holds until row 3 reads the shopping
        // option.
        waitUntil("options", () -> row(3).getText().toString().equals("5% on Shopping"));
        // A second click on row 0 comes before the save, which must be refused with the
        // finish-your-selections toast.
        row(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.reward_category_selections_save).performClick();
        assertEquals("Please finish your category selections.", ShadowToast.getTextOfLatestToast());
        row(1).performClick();
        row(3).performClick();
        // Picking one more category past the limit must leave that row unchecked and show the
        // remove-a-selection toast.
        assertFalse(row(3).isChecked());
        assertEquals("Please remove a category selection to choose a new one.", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().findViewById(R.id.reward_category_selections_save).performClick();
        // The dialog closing is taken as the sign that the two-pick save was accepted, and the
        // server is read only after that.
        waitUntil("saved", () -> !ShadowDialog.getLatestDialog().isShowing());
        final JSONArray options = serverCard().getJSONArray("reward_options").getJSONObject(0).getJSONArray("options");
        String chosen = "";
        // One status digit is appended per option in order, so the string's length equals the
        // option count.
        for (int i = 0; i < options.length(); i++) {
            chosen += options.getJSONObject(i).getInt("status");
        }
        // The test expects status 1 on the first two options and 0 on the last two.
        assertEquals("1100", chosen);
    }
}
