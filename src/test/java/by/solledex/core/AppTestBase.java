package by.solledex.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import apistub.ApiServer;

import by.solledex.core.internet.DataResolver;
import by.solledex.core.internet.InternetQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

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
        onWifi();
    }

    @After
    public void stopServer() {
        try {
            BaseApp.getInstance().shutdown(false);
            idle();
            waitForNetworkIdle();
        } finally {
            // Port 443 is freed even when the test left the app failing, so the next test starts.
            server.stop();
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultSocketFactory);
        }
    }

    /**
     * Lets the app's requests end while the server and the phone's network are still there: the
     * app's network threads outlive the test, and one that wakes once the next test's fresh
     * (Robolectric default) network is in place would stop the request queue for good.
     */
    private void waitForNetworkIdle() {
        final ThreadPoolExecutor resolver = ReflectionHelpers.getStaticField(DataResolver.class, "threadPool");
        final ThreadPoolExecutor requests = ReflectionHelpers.getStaticField(InternetQueue.class, "threadPool");
        final Object queue = ReflectionHelpers.getStaticField(InternetQueue.class, "queueClassObj");
        waitUntil("the app's requests", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return resolver.getActiveCount() == 0 && requests.getActiveCount() == 0
                        && (queue == null || ReflectionHelpers.<List<?>>getField(queue, "queue").isEmpty());
            }
        });
    }

    protected BaseActivity launch() {
        controller = Robolectric.buildActivity(BaseActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /**
     * A returning user's way in, through the app's screens: tutorial, sign in with an email and
     * the code the server sent, skip the PIN and both permission screens, and land on home.
     */
    protected BaseActivity signIn(final String email) {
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
        waitForText(activity.getString(R.string.allow_location_while_using));
        click(R.id.permission_ignore);
        waitForText(activity.getString(R.string.home));
        return activity;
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
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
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
                return toolbar.getMenu().findItem(itemId) != null;
            }
        });
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** The device is on Wi-Fi, reported as a phone reports it (an empty subtype name, not null). */
    private static void onWifi() {
        final NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mSubtypeName", "");
        shadowOf((ConnectivityManager) BaseApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(wifi);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, while the app's network threads work; the
     * app's clock moves on 100 ms a round, so animations end.
     */
    protected void waitUntil(final String what, final Callable<Boolean> condition) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            drawFrame();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception e) {
                // not there yet
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("Timed out waiting for " + what);
    }

    /** Draws the screen once, as a frame would, so scrolling views move on. */
    private void drawFrame() {
        final View decor = activity == null ? null : activity.getWindow().getDecorView();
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
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** The Back key. */
    protected void back() {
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
