/*
 * Checks the home screen's widgets against the layout the server stores. The first test rewrites
 * the stored layout, taps each widget's button in turn and records which screen opens. The second
 * moves and hides widgets from home settings, then reads back what the server saved. widgets()
 * collects the tags of the current fragment's child fragments, and the tests use those tags as
 * widget names.
 */
package by.solledex.core.home;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import by.solledex.core.AppTestBase;
import by.solledex.core.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class HomeJobsTest extends AppTestBase {

    private static final String EMAIL = "ann@example.com";

    @Test
    public void homeShowsTheServerWidgetsInOrderEachOpeningItsScreen() throws Exception {
        // The server holds the widgets in reverse order, with Upcoming bills hidden.
        final JSONArray stored = new JSONArray(server.call(EMAIL, "GET", "v1/customer/app-screen", null).toString());
        for (int i = 0; i < stored.length(); i++) {
            // Entry i gets position 20 - i, so entry 0 gets 20 and entry 1 gets 19, reversing the
            // order; entry 5 gets status 0 and is hidden, leaving six shown.
            stored.getJSONObject(i).put("position", 20 - i).put("status", i == 5 ? 0 : 1);
        }
        server.call(EMAIL, "PUT", "v1/customer/app-screen", stored.toString());
        signIn(EMAIL);
        waitUntil("widgets", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return widgets().size() == 6;
            }
        });
        assertEquals(Arrays.asList("Utilization", "Transactions", "Online", "Categories", "Nearby", "Wallet"),
                widgets());
        // Without cards or banks, utilization and transactions point to the wallet's banks tab.
        final List<String> opened = new ArrayList<>();
        for (final String name : widgets()) {
            // Each poll taps the button while home is still current and returns true once another
            // screen has replaced it, so a tap made before the widget's data is in is simply
            // repeated.
            waitUntil(name, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    if (!(current() instanceof HomeFrag)) {
                        return true;
                    }
                    // the button opens its screen once the widget's data is in
                    current().getChildFragmentManager().findFragmentByTag(name).getView()
                            .findViewById(R.id.widget_button).performClick();
                    return false;
                }
            });
            // The opened screen's label is recorded before going back to home for the next widget.
            opened.add(screen());
            back();
        }
        assertEquals(Arrays.asList("WalletFrag 1", "WalletFrag 1", "BestCardFrag 1", "BestCardFrag 2", "BestCardFrag 0",
                "WalletFrag 0"), opened);
    }

    @Test
    public void homeSettingsMoveAndHideWidgetsSavedOnBack() throws Exception {
        signIn(EMAIL);
        menu(R.id.home_settings);
        waitForText("Online");
        final RecyclerView list = (RecyclerView) waitForView(R.id.recycler_view);
        // Wallet is dragged below Nearby; Nearby is hidden, then, further down, Utilization.
        drag("Wallet", 1);
        check(list, 0);
        scrollDown(list);
        check(list, 6);
        back();
        waitUntil("home", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return widgets().equals(
                        Arrays.asList("Wallet", "Categories", "Online", "Transactions", "Upcoming bills"));
            }
        });
        final StringBuilder saved = new StringBuilder();
        final JSONArray widgets = (JSONArray) server.call(EMAIL, "GET", "v1/customer/app-screen", null);
        for (int i = 0; i < widgets.length(); i++) {
            final JSONObject widget = widgets.getJSONObject(i);
            saved.append(widget.getString("name")).append(widget.getInt("status") == 1 ? " " : "(hidden) ");
        }
        // Hidden widgets keep their saved places, and Blog and Bonus tracker are saved as shown
        // although home lists only five widgets.
        assertEquals("Nearby(hidden) Wallet Categories Online Transactions Upcoming bills Utilization(hidden) Blog "
                + "Bonus tracker ", saved.toString());
    }

    private void check(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.checkbox).performClick();
    }

    /** Scrolls the list a little at a time, as a finger does, to its end. */
    private void scrollDown(RecyclerView list) {
        // Small steps with idle() between them let the list lay out each new row, so a row near
        // the end can be found by its adapter position.
        while (list.canScrollVertically(1)) {
            list.scrollBy(0, 20);
            idle();
        }
    }

    private List<String> widgets() {
        final List<String> names = new ArrayList<>();
        for (Fragment f : current().getChildFragmentManager().getFragments()) {
            names.add(f.getTag());
        }
        return names;
    }
}
