package by.solledex.core;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

/**
 * The app as a phone installs it: Android grants the INTERNET permission at install, which
 * Robolectric doesn't, and Adjust starts only with it.
 */
public class InstalledBaseApp extends BaseApp {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET);
        super.onCreate();
    }
}
