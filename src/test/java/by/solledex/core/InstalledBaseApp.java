package by.solledex.core;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app as a phone installs and runs it: Android grants the INTERNET permission at install,
 * which Robolectric doesn't, and Adjust starts only with it. The device is on Wi-Fi, reported as a
 * phone reports it (an empty subtype name, not Robolectric's null), from before the app is the
 * instance that the request queue's threads, which outlive a test, ask.
 */
public class InstalledBaseApp extends BaseApp {

    /**
     * Everything here runs before super.onCreate, so whatever the app starts there already finds
     * the INTERNET permission and an active Wi-Fi network.
     */
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET);
        final NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mSubtypeName", "");
        shadowOf((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        super.onCreate();
    }
}
