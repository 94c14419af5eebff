package by.solledex.core.reporting;

import com.localytics.android.Localytics;

/**
 * Records screen views under the names the screens pass in.
 */
public final class ScreenReporter {

    private ScreenReporter() {
    }

    /**
     * The name goes to Localytics unchecked; null and empty names are passed through.
     */
    public static void reportScreen(final String screenName) {
        Localytics.tagScreen(screenName);
    }
}
