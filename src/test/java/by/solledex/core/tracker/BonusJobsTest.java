/*
 * Covers a card's bonus offers screen: the tier bonus toggle, adding a listed sign-up bonus from
 * an account open date, adding the user's own bonus with a field left empty, and editing then
 * deleting a bonus. Each test links a bank holding cards 101 and 102 for the user, and
 * openBonusOffers() goes from home to the Sky Miles card's bonus tile. Results are checked on
 * screen and by reading the server's bonus and card records back.
 */
package by.solledex.core.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.TextView;

import by.solledex.core.AppTestBase;
import by.solledex.core.R;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Jobs 32-34: a card's bonus offers and tier bonuses, adding a bonus, editing or deleting one. */
public class BonusJobsTest extends AppTestBase {
    private static final String EMAIL = "spender@example.com";

    /** Signs in, then from home: the Sky Miles card's details, then its "Bonus offers" tile. */
    private void openBonusOffers() {
        signIn(EMAIL);
        scrollTo("Sky Miles Mastercard");
        clickText("Sky Miles Mastercard");
        scrollTo(activity.getString(R.string.bonus_offers));
        tile(R.string.bonus_offers);
        waitForView(R.id.bonus_offers_add_sign_up);
    }

    /** The field of the shown bonus editor at this position: 1 date, 3 amount, 5 spend, 7 duration. */
    private TextView entry(int id, int index) {
        // Returns the editor's child view at this index; the editor's layout decides which index
        // holds which field.
        return (TextView) ((ViewGroup) activity.findViewById(id)).getChildAt(index);
    }

    @Test
    public void tierBonusSwitchIsSaved() throws Exception {
        linkFirstExampleBank(EMAIL, "101", "102");
        openBonusOffers();
        waitForText(activity.getString(R.string.no_sign_up_bonuses));
        click(R.id.bonus_offers_tier_toggle);
        // The card at index 1 in the server's list is the one whose tier is checked; the wait
        // polls until its first tier's status reads 1.
        final long cardId = ((JSONArray) server.call(EMAIL, "GET", "v1/customer/cards", null)).getJSONObject(1).getLong("id");
        waitUntil("the tier saved", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ((JSONObject) server.call(EMAIL, "GET", "v1/customer/card/" + cardId, null))
                        .getJSONArray("tiers").getJSONObject(0).getInt("status") == 1;
            }
        });
    }

    @Test
    public void addListedBonusFromTheAccountOpenDate() throws Exception {
        linkFirstExampleBank(EMAIL, "101", "102");
        openBonusOffers();
        click(R.id.bonus_offers_add_sign_up);
        clickText("Spend $3,000 in the first 90 days.");
        pickDate(2026, 10, 20);
        waitForView(R.id.bonus_offers_sign_up_bonuses);
        clickText("Spend $3,000 in the first 90 days.");
        // Reopening the added bonus shows the date it now holds.
        waitForText("November 20, 2026");
        // Back with nothing changed keeps the bonus as it was added.
        final JSONObject added = ((JSONArray) server.call(EMAIL, "GET", "v1/customer/bonuses", null)).getJSONObject(0);
        back();
        waitForView(R.id.bonus_offers_sign_up_bonuses);
        waitForNetworkIdle();
        assertEquals(added.toString(), ((JSONArray) server.call(EMAIL, "GET", "v1/customer/bonuses", null)).getJSONObject(0).toString());
    }

    @Test
    public void ownSignUpBonusAsksForAMissingEntry() throws Exception {
        linkFirstExampleBank(EMAIL, "101", "102");
        openBonusOffers();
        click(R.id.bonus_offers_add_sign_up);
        click(R.id.bonus_add_customer_sign_up);
        entry(R.id.add_sign_up_bonus_editor_view, 1).performClick();
        pickDate(2026, 11, 1);
        entry(R.id.add_sign_up_bonus_editor_view, 3).setText("20000");
        entry(R.id.add_sign_up_bonus_editor_view, 7).setText("60");
        // The amount field formats what is typed: 20000 reads "20,000 miles".
        assertEquals("20,000 miles", entry(R.id.add_sign_up_bonus_editor_view, 3).getText().toString());
        scrollTo(activity.getString(R.string.bonus_add));
        click(R.id.add_sign_up_bonus_button);

        // With spend left empty, adding shows a dialog naming the missing spend entry, and the
        // server still holds no bonus.
        assertEquals(activity.getString(R.string.bonus_missing_entry_message, activity.getString(R.string.bonus_missing_spend)),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        dialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, ((JSONArray) server.call(EMAIL, "GET", "v1/customer/bonuses", null)).length());

        entry(R.id.add_sign_up_bonus_editor_view, 5).setText("1500");
        scrollTo(activity.getString(R.string.bonus_add));
        click(R.id.add_sign_up_bonus_button);
        // Once spend is filled in, the bonus is added and listed with the typed spend and
        // duration.
        waitForText("Spend $1500 in 60 days.");
    }

    @Test
    public void editThenDeleteSignUpBonus() throws Exception {
        linkFirstExampleBank(EMAIL, "101", "102");
        long cardId = ((JSONArray) server.call(EMAIL, "GET", "v1/customer/cards", null)).getJSONObject(1).getLong("id");
        // The bonus is created on the server before the screen opens, starting 10 days back:
        // 86400000 ms per day times 10.
        server.call(EMAIL, "POST", "v1/customer/bonus", "{\"customerCcOfferId\":" + cardId + ",\"ccOfferBonusId\":802,\"startTime\":"
                + (System.currentTimeMillis() - 86400000L * 10) + "}");
        openBonusOffers();
        clickText("Spend $3,000 in the first 90 days.");
        // The new spend is saved on leaving the editor; after two backs the list shows 2500 and
        // the old $3,000 text is gone.
        entry(R.id.bonus_edit_editor_view, 5).setText("2500");
        back();
        back();
        waitForText("Spend $2500 in 90 days.");
        assertNull(findText("Spend $3,000"));

        clickText("Spend $2500 in 90 days.");
        scrollTo(activity.getString(R.string.delete_caps));
        // Delete removes the bonus on the server, and the list falls back to its empty message.
        click(R.id.bonus_edit_delete);
        waitForText(activity.getString(R.string.no_sign_up_bonuses));
        assertEquals(0, ((JSONArray) server.call(EMAIL, "GET", "v1/customer/bonuses", null)).length());
    }
}
