package by.solledex.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import apistub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
        BaseApp.getInstance().shutdown(false);
        idle();
        server.stop();
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultSocketFactory);
    }

    protected BaseActivity launch() {
        controller = Robolectric.buildActivity(BaseActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while the app's network threads work. */
    protected static void waitUntil(final String what, final Callable<Boolean> condition) {
        for (int i = 0; i < 300; i++) {
            idle();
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

    protected void clickText(final String text) {
        waitForText(text);
        findText(text).performClick();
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
