/*
 * Exercises the best-card screens for a signed-in user whose wallet is set up on the server first:
 * the nearby map and list, search by category and by text, the online merchant grid and its
 * search, the category list and its order, and the card recipe chooser. openBestCard() builds the
 * shared state: cards in the wallet, a network location fix, coarse location granted, then the
 * Best card drawer item. Most tests then check which card ranks first by waiting on the detail
 * screen's reward line until it matches.
 */
package by.solledex.core.bestcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import by.solledex.core.AppTestBase;
import by.solledex.core.BaseApp;
import by.solledex.core.R;
import by.solledex.core.UserPermission;
import by.solledex.core.bestcard.nearby.NearbyFrag;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.recipes.Recipe;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs 20-24: the best card nearby, online and per category, and the card recipe. */
@Config(qualifiers = "w360dp-h800dp") // a tall phone: a details screen shows its whole ranking
public class BestCardJobsTest extends AppTestBase {
    private static final String EMAIL = "best@example.com";

    /** Signs in with these cards in the wallet, at Springfield with location allowed, and opens Best card. */
    private void openBestCard(String... cardIds) throws Exception {
        holds(EMAIL, cardIds);
        signIn(EMAIL);
        // The network provider is enabled before the fix is simulated, so the app finds a position
        // when it asks for one.
        LocationManager manager = (LocationManager) BaseApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(40.7128);
        here.setLongitude(-74.0060);
        shadowOf(manager).simulateLocation(here);
        // the user allows location in the system dialog
        shadowOf(BaseApp.getInstance()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Answers the app's coarse location request with that permission's own request code; Home
        // must show before the drawer is opened.
        activity.onRequestPermissionsResult(UserPermission.COARSE_LOCATION.getRequestCode(),
                new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        waitForText(activity.getString(R.string.home));
        drawer(R.string.best_card);
    }

    /** Connects a bank with the right credentials, as the connect-bank screen sends them. */
    private void connectBank() throws Exception {
        // Posts the bank login keys straight to the server as URL-encoded JSON in a form field,
        // then clears the API cache so later reads see the linked bank.
        server.call(EMAIL, "POST", "v4/customer/banks?bank_id=3&bank_login_id=31", "keys=" + URLEncoder.encode(
                "[{\"name\":\"member_number\",\"value\":\"555123\"},{\"name\":\"pin\",\"mask\":true,\"value\":\"2468\"}]", "UTF-8"));
        WallabyApi.getApi().clearCache();
    }

    /** Opens the ONLINE tab and taps the merchant tile at this index. */
    private void tapMerchant(int index) {
        clickText(activity.getString(R.string.best_card_online_title));
        final RecyclerView grid = (RecyclerView) waitForView(R.id.recycler_view);
        // Waits for all five merchant tiles before tapping one by index.
        waitUntil("merchants", () -> grid.getChildCount() == 5);
        grid.getChildAt(index).performClick();
        idle();
    }

    /** Taps the recipe button, then the recipe in its dialog. */
    private Dialog pickRecipe(Recipe recipe) {
        click(R.id.detail_recipe_type);
        // The dialog is captured before choosing, so callers can check whether it stays open; the
        // choice index is the Recipe's ordinal, so the list order must follow the enum's.
        AlertDialog dialog = dialog();
        choose(recipe.ordinal());
        return dialog;
    }

    private String text(int id) {
        return ((TextView) waitForView(id)).getText().toString();
    }

    private void waitForReward(final String reward) {
        // The reward line may change after the screen opens, so the wait compares it again until
        // it equals the expected text.
        waitUntil("reward " + reward, () -> text(R.id.detail_reward_description).equals(reward));
    }

    @Test
    public void nearbyVenueShowsItsBestCard() throws Exception {
        // With cards 101 and 103 held, Harbor Grill is listed but Grand Cinema is not.
        openBestCard("101", "103");
        waitForText("Harbor Grill");
        assertNull(findText("Grand Cinema"));
        Fragment nearby = null;
        // Walks the pages under the first top-level fragment for NearbyFrag; a later match
        // replaces an earlier one, and nearby stays null if none matches.
        for (Fragment page : activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            nearby = page instanceof NearbyFrag ? page : nearby;
        }
        final List<String> markers = new ArrayList<>();
        ((SupportMapFragment) nearby.getChildFragmentManager().getFragments().get(0)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                for (Marker marker : map.getMarkers()) {
                    markers.add(marker.getTitle());
                }
            }
        });
        idle();
        assertEquals("[Corner Bistro, FreshMart, GasNow Station, Harbor Grill]", markers.toString());

        clickText("Corner Bistro");
        // Tapping a venue opens its details: the top card's reward, the address and the fee line.
        waitForReward("4x Membership Points on Dining (about 4%)");
        assertEquals("Corner Bistro", text(R.id.detail_title));
        assertEquals("12 Main St", text(R.id.detail_subtitle));
        assertEquals("No foreign transaction fee", text(R.id.detail_foreign_transaction_fee));
    }

    @Test
    public void nearbySearchByCategoryAndByTextNearAPlace() throws Exception {
        openBestCard("101");
        waitForText("FreshMart");
        // Choosing Food labels the search "Food, Current location" and keeps only food places, so
        // FreshMart drops out.
        menuTitled(R.string.search);
        clickText("Food");
        waitForText("Food, Current location");
        waitForText("Harbor Grill");
        assertNull(findText("FreshMart"));

        menuTitled(R.string.search);
        type(R.id.find_entry, "cinema");
        type(R.id.near_entry, "Shelbyville");
        ((TextView) shownView(R.id.near_entry)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForText("cinema, Shelbyville");
        waitForText("Grand Cinema");
        assertNull(findText("Corner Bistro"));
    }

    @Test
    public void onlineMerchantShowsItsBestCardAndMerchantsCanBeSearched() throws Exception {
        openBestCard("102", "105");
        // Tile index 1 of the ONLINE grid is FlyAway Travel.
        tapMerchant(1);
        waitForReward("5x Hotel Points on Travel (about 4%)");
        assertEquals("FlyAway Travel", text(R.id.detail_title));
        back();

        menuTitled(R.string.search);
        // Before a query, search shows the not-listed prompt; after "fresh" it shows the report
        // prompt and keeps only matching merchants.
        waitForText(activity.getString(R.string.website_not_listed));
        search("fresh");
        waitForText(activity.getString(R.string.report_missing_site));
        assertNull(findText("ShopMart Online"));
        clickText("FreshMart Delivery");
        waitForReward("1x Sky Miles on all purchases (about 1.2%)");
        assertEquals("FreshMart Delivery", text(R.id.detail_title));
    }

    @Test
    public void categoryShowsItsBestCardAndKeepsTheUsersOrder() throws Exception {
        openBestCard("101", "103");
        clickText(activity.getString(R.string.best_card_online_title));
        clickText(activity.getString(R.string.best_card_category_title));
        waitForText("Entertainment");
        // the user holds Gas and drags it above Groceries
        drag("Gas", -1);
        assertTrue(screenText().contains("Dining\nGas\nGroceries\nTravel"));

        clickText("Groceries");
        waitForReward("4x Membership Points on Groceries (about 4%)");
        assertEquals("Groceries", text(R.id.detail_title));
        // leaving the list sent the new order to the server
        assertTrue(server.call(EMAIL, "GET", "v1/customer/app-transaction-category", null).toString()
                .matches(".*Dining.*Gas.*Groceries.*"));
    }

    @Test
    public void choosingARecipeReranksTheCards() throws Exception {
        openBestCard("101", "106");
        // With a bank linked the recipe starts as smart, and minimize interest reranks the cards
        // so the top one shows no rewards.
        connectBank();
        tapMerchant(0);
        waitForReward("1.5% cash back on all purchases");
        assertEquals(activity.getString(R.string.recipe_app_name_smart), text(R.id.detail_recipe_type));
        pickRecipe(Recipe.MINIMIZE_INTEREST);
        waitForReward("No rewards");
        assertEquals(activity.getString(R.string.recipe_interest), text(R.id.detail_recipe_type));
    }

    @Test
    public void recipeStaysLockedWithoutABank() throws Exception {
        openBestCard("101", "106");
        tapMerchant(0);
        waitForReward("1.5% cash back on all purchases");
        assertEquals(activity.getString(R.string.recipe_rewards), text(R.id.detail_recipe_type));
        // Without a bank, minimize interest is refused with the unlock toast; the dialog stays
        // open and the recipe label keeps its rewards value.
        Dialog dialog = pickRecipe(Recipe.MINIMIZE_INTEREST);
        assertEquals(activity.getString(R.string.alert_unlock_feature), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.recipe_rewards), text(R.id.detail_recipe_type));
    }
}
