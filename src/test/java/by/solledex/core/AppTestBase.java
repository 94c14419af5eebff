package by.solledex.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import apistub.ApiServer;

import by.solledex.core.datastore.Datacache;
import by.solledex.core.internet.DataResolver;
import by.solledex.core.internet.InternetQueue;

import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.Adjust;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Runs the app as Android would, from its launcher activity, against a fresh server stand-in.
 * The app's singletons outlive a test in Robolectric, so each test ends with the app's own local
 * sign-out.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ApiServer server;
    protected ActivityController<BaseActivity> controller;
    protected BaseActivity activity;
    private SSLSocketFactory defaultSocketFactory;

    @Before
    public void startServer() {
        // The app installs its own factory JVM-wide; the next test gets the default back.
        defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        server = ApiServer.start();
    }

    @After
    public void stopServer() {
        try {
            // The order matters: sign out, run the main looper, then let the network threads
            // drain. Only after that are the maps below cleared, so no request still running
            // writes into them afterwards.
            BaseApp.getInstance().shutdown(false);
            idle();
            waitForNetworkIdle();
            // A new process starts with no request in flight. Here the cache's statics outlive the
            // test and the clock starts over, so a request cut off by the sign-out (answered 401)
            // would keep its endpoint "in flight" through the next test, and its callers waiting.
            ReflectionHelpers.<Map<?, ?>>getStaticField(Datacache.class, "alreadyWorking").clear();
            ReflectionHelpers.<Map<?, ?>>getStaticField(Datacache.class, "mapOfCallbacks").clear();
            // Adjust's instance is static too: the next test's app starts its own.
            Adjust.getDefaultInstance().teardown(false);
        } finally {
            // Port 443 is freed even when the test left the app failing, so the next test starts.
            server.stop();
            // This sits in finally, so the next test gets the default factory back even when the
            // sign-out above threw.
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultSocketFactory);
        }
    }

    /** Pulls the shown list down, as a user would, and waits until its spinner stops. */
    protected void pullToRefresh() {
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) waitForView(R.id.swipe_refresh_container);
        // The spinner is turned on first, so the wait below ends only once the app itself turns it
        // off.
        swipe.setRefreshing(true);
        // setRefreshing does not call the listener. The pull gesture does, so the private listener
        // is called directly.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitUntil("the refresh", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !swipe.isRefreshing();
            }
        });
    }

    /** The given parameter of each package that Adjust's given handler holds, unsent here. */
    protected static List<String> adjustQueue(final String handler, final String parameter) {
        final Object activityHandler = ReflectionHelpers.getField(Adjust.getDefaultInstance(), "activityHandler");
        final List<String> values = new ArrayList<>();
        // The handler's own threads change packageQueue, so a copy of it is read instead.
        for (ActivityPackage queued : new ArrayList<>(ReflectionHelpers.<List<ActivityPackage>>getField(
                ReflectionHelpers.getField(activityHandler, handler), "packageQueue"))) {
            values.add(queued.getParameters().get(parameter));
        }
        return values;
    }

    /**
     * Lets the app's requests end while the server and the phone's network are still there: the
     * app's network threads outlive the test, and one that wakes once the next test's fresh
     * (Robolectric default) network is in place would stop the request queue for good.
     */
    protected void waitForNetworkIdle() {
        waitUntil("the app's requests", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requestsDone();
            }
        });
    }

    /** Whether none of the app's requests is running or queued. */
    private static boolean requestsDone() {
        final ThreadPoolExecutor resolver = ReflectionHelpers.getStaticField(DataResolver.class, "threadPool");
        final ThreadPoolExecutor requests = ReflectionHelpers.getStaticField(InternetQueue.class, "threadPool");
        final Object queue = ReflectionHelpers.getStaticField(InternetQueue.class, "queueClassObj");
        // A null queueClassObj means no request queue exists yet, which counts as done.
        // getActiveCount is only approximate, so callers that need certainty ask for repeated
        // rounds.
        return resolver.getActiveCount() == 0 && requests.getActiveCount() == 0
                && (queue == null || ReflectionHelpers.<List<?>>getField(queue, "queue").isEmpty());
    }

    protected void launch() {
        // setup() takes the activity through create, start, resume and making it visible, as a
        // launch would.
        controller = Robolectric.buildActivity(BaseActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /**
     * A returning user's way in, through the app's screens: tutorial, sign in with an email and
     * the code the server sent, skip the PIN and both permission screens, and land on home.
     */
    protected void signIn(final String email) {
        launch();
        click(R.id.skip_button);
        click(R.id.onboarding_sign_in);
        type(R.id.account_user_id_editText, email);
        click(R.id.continue_signin_button);
        waitForView(R.id.verify_enter_code);
        type(R.id.verify_enter_code, server.codeFor(email));
        click(R.id.verify_next_button);
        waitForView(R.id.pin_entry_dots_container);
        menu(R.id.pin_settings);
        click(R.id.permission_ignore);
        // Both permission screens use the same ignore id. Waiting for the location text makes the
        // second click land on the second screen, not on the first one still shown.
        waitForText(activity.getString(R.string.allow_location_while_using));
        click(R.id.permission_ignore);
        waitForText(activity.getString(R.string.home));
    }

    /** Waits for the shown view with this id. */
    protected View waitForView(final int id) {
        waitUntil("view " + activity.getResources().getResourceEntryName(id), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownView(id) != null;
            }
        });
        return shownView(id);
    }

    /** The shown (on-screen) view with this id, or null. */
    protected View shownView(final int id) {
        return shownView(activity.getWindow().getDecorView(), id);
    }

    private static View shownView(final View root, final int id) {
        // A view that is not VISIBLE hides its whole subtree, so its children are skipped too.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // getGlobalVisibleRect is false for a view with no on-screen area, such as one scrolled
        // off. Such a view is passed over, but its children are still searched.
        if (root.getId() == id && root.getGlobalVisibleRect(new Rect())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                final View found = shownView(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected void click(final int id) {
        waitForView(id).performClick();
        idle();
    }

    protected void type(final int id, final String text) {
        ((TextView) waitForView(id)).setText(text);
        idle();
    }

    /** Taps a toolbar menu item. */
    protected void menu(final int itemId) {
        final Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        waitUntil("menu item " + activity.getResources().getResourceEntryName(itemId), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Menu items can appear later, once the screen's menu is inflated, so the wait
                // retries.
                return toolbar.getMenu().findItem(itemId) != null;
            }
        });
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** Taps the toolbar menu item with this title (for items without ids). */
    protected void menuTitled(final int titleId) {
        final Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        final MenuItem[] item = new MenuItem[1];
        waitUntil("menu item " + activity.getString(titleId), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < menu.size(); i++) {
                    // There is no break, so with duplicate titles the last match is tapped.
                    if (menu.getItem(i).getTitle().toString().equals(activity.getString(titleId))) {
                        item[0] = menu.getItem(i);
                    }
                }
                return item[0] != null;
            }
        });
        ((MenuBuilder) menu).performItemAction(item[0], 0);
        idle();
    }

    /** Searches through the toolbar's search item and field. */
    protected void search(final String query) {
        menuTitled(R.string.search);
        // The query is typed before the search action is sent, as with the keyboard's search key.
        type(R.id.search_field, query);
        ((TextView) activity.findViewById(R.id.search_field)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /** Opens the drawer and taps the screen with this label. */
    protected void drawer(final int labelId) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        // Waiting for the label lets the drawer finish opening and fill its list.
        waitForText(activity.getString(labelId));
        final ListView list = (ListView) activity.findViewById(R.id.drawer);
        for (int i = 0; i < list.getCount(); i++) {
            // List items are compared as Strings. getChildAt counts laid-out rows, so it matches
            // position i only while the drawer list is scrolled to the top.
            if (activity.getString(labelId).equals(list.getItemAtPosition(i))) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        idle();
    }

    /** The screen shown in the main container. */
    protected Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** The shown screen's class, and its tab when it has one. */
    protected String screen() {
        final Bundle args = current().getArguments();
        return current().getClass().getSimpleName()
                + (args == null || !args.containsKey("position") ? "" : " " + args.getInt("position"));
    }

    /** Scrolls the view onto the screen, as a user's swipe would. */
    protected static void scrollTo(final View view) {
        // The rectangle is in the view's own coordinates. With immediate true, scrolling parents
        // jump there without animating.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        idle();
    }

    /** Scrolls the screen to the view with this id, as a user would, and taps it. */
    protected void scrollToAndClick(final int id) {
        waitUntil("view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(id) != null;
            }
        });
        scrollTo(activity.findViewById(id));
        click(id);
    }

    /**
     * Long-presses the list row holding the text and drags it by rows (up when negative), as a
     * finger would.
     */
    protected void drag(final String text, final int rows) {
        waitForText(text);
        View row = findText(text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        final RecyclerView list = (RecyclerView) row.getParent();
        // getX and getY are relative to the parent, which here is the list itself, so this is the
        // row's centre in the list's coordinates.
        final float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        final long start = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        // The press is held for 1 s, longer than a long-press timeout, so the drag starts before
        // any move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        float to = y;
        for (int i = 1; i <= 4; i++) {
            // Each step adds 0.4 row heights, 1.6 in total per row asked. For rows = -1 and a row
            // 100 px high, the finger goes to y-40, y-80, y-120 and y-160.
            to = y + i * rows * row.getHeight() * 0.4f;
            // Every event keeps the down time of the press and takes the current time as its event
            // time, as one gesture would.
            list.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, to, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, to, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Scrolls to the card details' tile with this label and taps it. */
    protected void tile(final int label) {
        final String text = activity.getString(label);
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.card_options_grid);
        // Only laid-out children are searched, so the tile must already be bound in the grid, or
        // the AssertionError below is thrown.
        for (int i = 0; i < grid.getChildCount(); i++) {
            final View tile = grid.getChildAt(i);
            if (((TextView) tile.findViewById(R.id.card_option_text_label)).getText().toString().equals(text)) {
                scrollTo(tile);
                tile.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("No tile " + text);
    }

    /**
     * Scrolls the screen, as a swipe would, until the text is on it; again while widgets that load
     * later move it off, until two rounds find the app's requests done and the text still there.
     */
    protected void scrollTo(final String text) {
        // An array holds the count because the anonymous Callable can only use final locals.
        final int[] settled = {0};
        waitUntil(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // requestsDone is read before any scroll, so a round counts only if nothing was
                // running when it began.
                final boolean done = requestsDone();
                final TextView found = anyText(activity.getWindow().getDecorView(), text);
                // anyText finds the text anywhere in the tree, while findText needs it on screen.
                // A scroll is asked for only when the text exists but is off screen.
                if (found != null && findText(text) == null) {
                    found.requestRectangleOnScreen(new Rect(0, 0, found.getWidth(), found.getHeight()), true);
                }
                // Any round that has requests running, or the text off screen, resets the count.
                // For example, ok, ok returns; ok, busy, ok, ok returns on the fourth round.
                settled[0] = done && findText(text) != null ? settled[0] + 1 : 0;
                return settled[0] == 2;
            }
        });
    }

    private static TextView anyText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Unlike shownTexts, this ignores whether the view is on screen, so it also finds views
        // scrolled away.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = anyText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view of this type in the tree, or null. */
    protected static <T> T first(final View root, final Class<T> type) {
        // The search is depth-first, checks the root first and includes invisible views.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            final T found = first(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The latest (AppCompat) alert dialog. */
    protected static AlertDialog dialog() {
        // This cast throws if the latest dialog is not an AppCompat AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String dialogTitle() {
        return ((TextView) dialog().findViewById(R.id.alertTitle)).getText().toString();
    }

    protected static void dialogButton(final int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    /** Picks the item of the shown list dialog. */
    protected static void choose(final int position) {
        final ListView list = dialog().getListView();
        // getView builds a fresh, unattached row, used only as the clicked view. The item id
        // passed is the position itself.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Sets the shown date picker dialog's date and taps OK. */
    protected static void pickDate(final int year, final int month, final int day) {
        final DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, as DatePicker takes it: 0 is January.
        picker.getDatePicker().updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The app's notifications, as the notification manager holds them. */
    protected static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) BaseApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The customer's wallet holds these cards, put there through the server's own call. */
    protected void holds(final String login, final String... cardIds) throws Exception {
        server.call(login, "PUT", "v1/customer/cardIds", new JSONArray(cardIds).toString());
    }

    /**
     * The customer connects First Example Bank (demo/demo1234) as the bank flow leaves it, and links
     * its accounts to these cards in turn, through the server's own calls.
     */
    protected void linkFirstExampleBank(final String login, final String... cardIds) throws Exception {
        // The credentials go as a form field: a URL-encoded JSON array whose password entry is
        // marked to be masked.
        server.call(login, "POST", "v4/customer/banks?bank_id=1&bank_login_id=11", "keys=" + URLEncoder.encode(
                "[{\"name\":\"username\",\"value\":\"demo\"},{\"name\":\"password\",\"value\":\"demo1234\",\"mask\":true}]", "UTF-8"));
        server.call(login, "GET", "v4/customer/banks", null);
        final JSONObject bank = ((JSONArray) server.call(login, "GET", "v4/customer/banks", null)).getJSONObject(0);
        final JSONArray accounts = bank.getJSONArray("customer_bank_accounts");
        // Accounts are linked in order: cardIds[i] goes to the bank's i-th account. More ids than
        // accounts makes getJSONObject throw.
        for (int i = 0; i < cardIds.length; i++) {
            server.call(login, "PUT", "v4/customer/banks/" + bank.getString("id") + "/accounts/"
                    + accounts.getJSONObject(i).getString("id") + "?card_id=" + cardIds[i], null);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, while the app's network threads work, for 300
     * rounds and at least 30 s; the app's clock moves on 100 ms a round, so animations end.
     */
    protected void waitUntil(final String what, final Callable<Boolean> condition) {
        final long deadline = System.nanoTime() + Duration.ofSeconds(30).toNanos();
        // The loop stops only after both 300 rounds and 30 s of real time. That guarantees at
        // least 30 s of app clock (300 × 100 ms), even on a fast machine.
        for (int i = 0; i < 300 || System.nanoTime() < deadline; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            drawFrame();
            try {
                // A null result counts as false. A throwing condition also counts as not yet and
                // is retried.
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception e) {
                // not there yet
            }
            // The real sleep gives the app's background threads time to work, since only the main
            // looper is driven here.
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Before launch() there is no activity, so the failure shows no screen text.
        fail("Timed out waiting for " + what + " on:\n" + (activity == null ? "" : screenText()));
    }

    /** Draws the screen once, as a frame would, so scrolling views move on. */
    private void drawFrame() {
        final View decor = activity == null ? null : activity.getWindow().getDecorView();
        // Before the first layout the decor has zero size, and a bitmap cannot be created with
        // zero width or height.
        if (decor != null && decor.getWidth() > 0 && decor.getHeight() > 0) {
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** Waits until a shown view's text contains the given text. */
    protected void waitForText(final String text) {
        waitUntil("text \"" + text + "\"", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findText(text) != null;
            }
        });
    }

    /** The shown (on-screen) TextView (or Button) whose text contains the given text, or null. */
    protected TextView findText(final String text) {
        for (TextView view : shownTexts(activity.getWindow().getDecorView())) {
            if (view.getText().toString().contains(text)) {
                return view;
            }
        }
        return null;
    }

    /** Taps the text, or the row or button that holds it: the nearest view that takes clicks. */
    protected void clickText(final String text) {
        waitForText(text);
        View view = findText(text);
        // If nothing on the way up takes clicks, the topmost View parent is clicked.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** The Back key. */
    protected void back() {
        // Back is delivered by calling onBackPressed, not as a key event.
        activity.onBackPressed();
        idle();
    }

    /** The texts on screen, for reading it. */
    protected String screenText() {
        final StringBuilder builder = new StringBuilder();
        for (TextView view : shownTexts(activity.getWindow().getDecorView())) {
            if (view.getText().length() > 0) {
                builder.append(view.getText()).append('\n');
            }
        }
        return builder.toString();
    }

    private static List<TextView> shownTexts(final View root) {
        final List<TextView> texts = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // The order is pre-order, so findText returns the first on-screen match in tree order.
        if (root instanceof TextView && root.getGlobalVisibleRect(new Rect())) {
            texts.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(shownTexts(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
