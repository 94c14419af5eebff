/*
 * Builds the views and helpers in onCreate, then sets the first root only on a fresh start (home
 * when logged in, else the onboarding login) and passes the launch intent to handleLaunchIntent.
 * Each onStart connects the Google API client, restarts network location updates when coarse
 * location is granted, and pushes the PIN check on top when the PIN is not okay. onStop releases
 * the location listener and the client and stamps the stop time. The navigationMode field, set by
 * screens through setNavigationMode, is read by both the toolbar button and the Back key to choose
 * between opening the drawer, going back or doing nothing. Permission results from the priming
 * screens choose the next root through afterPermissionPriming.
 */
package by.solledex.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.MenuRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import by.solledex.core.account.auth.AuthStore;
import by.solledex.core.account.auth.GoogleSignInManager;
import by.solledex.core.account.pin.VerifyPinFrag;
import by.solledex.core.account.priming.LocationPermissionFrag;
import by.solledex.core.ambientalerts.AmbientAlerts;
import by.solledex.core.bestcard.BestCardFrag;
import by.solledex.core.bestcard.details.nearby.NearbyDetailsFrag;
import by.solledex.core.bestcard.nearby.NearbyVenue;
import by.solledex.core.home.HomeFrag;
import by.solledex.core.notifications.NotificationsFrag;
import by.solledex.core.other.UtilsUi;
import by.solledex.core.reporting.LocalyticsReporting;
import by.solledex.core.settingsmenu.SettingsFrag;
import by.solledex.core.spendmonitor.transactions.SpendMonitorTransactionsFrag;
import by.solledex.core.wallet.WalletFrag;
import by.solledex.core.wallet.banks.BankStatusPoller;

import com.adjust.sdk.Adjust;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;

/**
 * The launch activity: a toolbar with the shared search field, the screen container and the
 * drawer of top-level screens. It picks the first screen, locks the app behind the PIN, and
 * handles Google sign-in, permission results, location updates and notification intents.
 */
public class BaseActivity extends AppCompatActivity implements GoogleSignInManager.RequestSignInListener {

    /**
     * Request code that onActivityResult matches to pick out the result of the Google sign-in
     * activity started by OnSignInRequested.
     */
    private static final int REQUEST_GOOGLE_SIGN_IN = 100;

    private DrawerLayout drawer;
    private Toolbar toolbar;
    private EditText searchField;
    private DrawerArrowDrawable navigationIcon;
    /**
     * Starts as HAMBURGER, so the toolbar button opens the drawer until a screen calls
     * setNavigationMode.
     */
    private NavigationMode navigationMode = NavigationMode.HAMBURGER;

    private Navigator navigator;
    private FragmentProvider fragmentProvider;
    private GoogleApiClient googleApiClient;
    private GoogleSignInManager googleSignInManager;

    /**
     * Pushes each fix into the app-wide UserLocationManager as a LatLng. It is registered in
     * startLocationUpdates and removed in onStop, so fixes arrive only while the activity is
     * started; the other callbacks do nothing.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            BaseApp.getInstance().getLocationManager().updateLocation(new LatLng(location.getLatitude(), location.getLongitude()));
        }

        @Override
        public void onStatusChanged(final String provider, final int status, final Bundle extras) {
        }

        @Override
        public void onProviderEnabled(final String provider) {
        }

        @Override
        public void onProviderDisabled(final String provider) {
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        searchField = (EditText) findViewById(R.id.search_field);
        // One drawer-arrow drawable is reused, and setNavigationMode moves its progress between 0
        // and 1 instead of swapping icons.
        navigationIcon = new DrawerArrowDrawable(toolbar.getContext());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (navigationMode == NavigationMode.HAMBURGER) {
                    drawer.openDrawer(GravityCompat.START);
                } else if (navigationMode == NavigationMode.BACK) {
                    navigator.pressBack();
                }
            }
        });

        navigator = new Navigator(this, R.id.main_container);
        fragmentProvider = new FragmentProvider();
        // The client is only built here; onStart connects it, onStop disconnects it, and
        // OnSignInRequested builds the sign-in intent from it.
        googleApiClient = new GoogleApiClient.Builder(this).addApi(Auth.GOOGLE_SIGN_IN_API).build();
        googleSignInManager = new GoogleSignInManager(this, this);
        setUpDrawer();

        final boolean loggedIn = AuthStore.getInstance().isLoggedIn();
        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // shown screens itself, and a new root would replace them and report the launch again.
        if (savedInstanceState == null) {
            LocalyticsReporting.reportAppLaunch(loggedIn);
            navigator.setRoot(loggedIn ? fragmentProvider.getHomeFrag() : fragmentProvider.getOnboardingLoginFrag(false));
            handleLaunchIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current for later readers; the new intent is then handled
        // exactly like a launch intent.
        setIntent(intent);
        handleLaunchIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        googleApiClient.connect();
        // Runs on every start, so updates resume after onStop removed them; it returns at once
        // without the coarse location permission.
        startLocationUpdates();
        // The lock screen goes over whatever is shown, unless it is already there.
        if (!AuthStore.getInstance().isPinOkay()
                && !(getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof VerifyPinFrag)) {
            // Added to the back stack over the current screen, so the screen that was showing
            // stays beneath the PIN check.
            navigator.navigateTo(VerifyPinFrag.newInstance(false), true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AuthStore.getInstance().stampLastAppStopTimeEpochMS();
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        googleApiClient.disconnect();
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes Back first; otherwise Back goes through navigator.pressBack like
        // the toolbar arrow, which lets the current screen handle it, else pops one step, else
        // finishes the activity at the root.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (navigationMode != NavigationMode.PIN) {
            // The PIN screens can't be left with Back.
            navigator.pressBack();
        }
    }

    // -- Toolbar --

    @Override
    protected void onTitleChanged(final CharSequence title, final int color) {
        super.onTitleChanged(title, color);
        // Mirrors the activity title, as set by setTitle, onto the custom toolbar.
        toolbar.setTitle(title);
    }

    public void setMenu(@MenuRes final int menuId) {
        toolbar.getMenu().clear();
        // The old items are cleared even for -1, the no-menu value TabFrag.Screen.getMenu returns,
        // so no screen keeps the previous screen's menu.
        if (menuId != -1) {
            toolbar.inflateMenu(menuId);
        }
    }

    public void setOnMenuItemClickListener(final Toolbar.OnMenuItemClickListener listener) {
        toolbar.setOnMenuItemClickListener(listener);
    }

    /**
     * HAMBURGER opens the drawer, BACK goes back; NONE and PIN show no navigation button, and PIN
     * also locks the drawer.
     */
    public void setNavigationMode(final NavigationMode mode) {
        navigationMode = mode;
        if (mode == NavigationMode.HAMBURGER || mode == NavigationMode.BACK) {
            // Progress 1 draws the back arrow and 0 the hamburger.
            navigationIcon.setProgress(mode == NavigationMode.BACK ? 1 : 0);
            toolbar.setNavigationIcon(navigationIcon);
        } else {
            toolbar.setNavigationIcon(null);
        }
        // Only HAMBURGER unlocks the drawer; BACK and NONE lock it closed as well as PIN, so it
        // can't be swiped open there.
        drawer.setDrawerLockMode(mode == NavigationMode.HAMBURGER
                ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void setToolbarVisibility(final boolean visible) {
        toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setToolbarElevated(final boolean elevated) {
        // Example: elevated gives 4 dp converted to pixels by UtilsUi.getDipValue; not elevated
        // gives 0, a flat toolbar.
        ViewCompat.setElevation(toolbar, elevated ? UtilsUi.getDipValue(4) : 0);
    }

    public EditText getSearchField() {
        return searchField;
    }

    // -- Session --

    public Navigator getNavigator() {
        return navigator;
    }

    public FragmentProvider getFragmentProvider() {
        return fragmentProvider;
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    public GoogleSignInManager getGoogleSignInManager() {
        return googleSignInManager;
    }

    /**
     * A screen shown after the location priming in place of home; none here.
     */
    public Fragment getWhiteLabelPermissionFrag() {
        // With null, afterPermissionPriming falls back to the home screen; an override returning a
        // fragment makes that fragment the root instead.
        return null;
    }

    // -- Google sign-in --

    @Override
    public void OnSignInRequested() {
        try {
            // The result comes back in onActivityResult under REQUEST_GOOGLE_SIGN_IN.
            startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), REQUEST_GOOGLE_SIGN_IN);
        } catch (ActivityNotFoundException e) {
            // When no activity can handle the intent, the manager is told the connection failed,
            // the same path as a null result.
            googleSignInManager.connectionFailed();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GOOGLE_SIGN_IN) {
            final GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result == null) {
                googleSignInManager.connectionFailed();
            } else {
                // The account is read from the result and passed with it; it is null when the
                // sign-in did not succeed.
                googleSignInManager.handleSignInResult(result, result.getSignInAccount());
            }
        }
    }

    // -- Permissions and location --

    /**
     * Fine location comes from the ambient alerts priming or the settings switch, coarse location
     * from the location priming; the priming goes on to its next screen either way.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, and an empty array, as a cancelled request gives,
        // counts as denied.
        final boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == UserPermission.FINE_LOCATION.getRequestCode()) {
            if (granted) {
                AmbientAlerts.saveUserSetting(true);
                AmbientAlerts.start(this);
            }
            // The flag marks a request from the settings switch: it is reset and the current
            // screen stays. From the priming, the next root is LocationPermissionFrag when
            // showPermissionDialog returns true, else afterPermissionPriming.
            if (AmbientAlerts.settingsScreen) {
                AmbientAlerts.settingsScreen = false;
            } else {
                navigator.setRoot(UserPermission.COARSE_LOCATION.showPermissionDialog(this)
                        ? new LocationPermissionFrag() : afterPermissionPriming());
            }
        } else if (requestCode == UserPermission.COARSE_LOCATION.getRequestCode()) {
            // Called whether or not the permission was granted, since startLocationUpdates checks
            // it itself; the priming moves on to the next root either way.
            startLocationUpdates();
            navigator.setRoot(afterPermissionPriming());
        }
    }

    private Fragment afterPermissionPriming() {
        final Fragment whiteLabelPermissionFrag = getWhiteLabelPermissionFrag();
        // Example: here getWhiteLabelPermissionFrag returns null, so the result is
        // fragmentProvider.getHomeFrag().
        return whiteLabelPermissionFrag == null ? fragmentProvider.getHomeFrag() : whiteLabelPermissionFrag;
    }

    private void startLocationUpdates() {
        if (!UserPermission.COARSE_LOCATION.isGranted(this)) {
            return;
        }
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The last network fix, when there is one, goes through the listener first, so the
        // location manager has a value before the first update arrives; it may be null.
        final Location last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (last != null) {
            locationListener.onLocationChanged(last);
        }
        // Network updates at most every 60000 ms (one minute) with a minimum distance of 0 m, so
        // only time limits them.
        manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 0, locationListener);
    }

    // -- Notification intents --

    private void handleLaunchIntent(final Intent intent) {
        // While logged out every intent is ignored, and the login root set in onCreate stays.
        if (!AuthStore.getInstance().isLoggedIn()) {
            return;
        }
        // Only the first match is handled, in this order: a venue opens its nearby details on the
        // back stack, a visit id reports the wrong venue without navigating, and the bank status
        // action opens the wallet's banks tab. Both alert cases also dismiss their notification.
        if (intent.hasExtra(AmbientAlerts.VENUE_KEY)) {
            final NearbyVenue venue = intent.getParcelableExtra(AmbientAlerts.VENUE_KEY);
            AmbientAlerts.dismissNotification(this, intent);
            navigator.navigateTo(NearbyDetailsFrag.newInstance(venue), true);
        } else if (intent.hasExtra(AmbientAlerts.VISIT_ID_KEY)) {
            AmbientAlerts.reportWrongVenue(intent.getStringExtra(AmbientAlerts.VISIT_ID_KEY));
            AmbientAlerts.dismissNotification(this, intent);
        } else if (BankStatusPoller.NOTIFICATION_ACTION.equals(intent.getAction())) {
            navigator.navigateTo(WalletFrag.create(WalletFrag.BANKS), true);
        }
    }

    // -- Drawer --

    /**
     * The top-level screens; each becomes the root.
     */
    private void setUpDrawer() {
        // labels and screens are parallel: row i shows labels[i], reports screens[i] and builds
        // createTopLevelScreen(i), so all three must keep the same seven entries in the same
        // order.
        final String[] labels = {getString(R.string.home), getString(R.string.best_card), getString(R.string.wallet_title),
                getString(R.string.spend_monitor), getString(R.string.notifications), getString(R.string.blog_title),
                getString(R.string.settings_and_help)};
        final LocalyticsReporting.Screen[] screens = {LocalyticsReporting.Screen.HOME, LocalyticsReporting.Screen.BEST_CARD,
                LocalyticsReporting.Screen.WALLET, LocalyticsReporting.Screen.SPEND_MONITOR,
                LocalyticsReporting.Screen.NOTIFICATIONS, LocalyticsReporting.Screen.BLOG, LocalyticsReporting.Screen.SETTINGS};
        final ListView list = (ListView) findViewById(R.id.drawer);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // reportNavigation reads navigator.getCurrentFragment, so it runs before setRoot
                // replaces the screen being left.
                drawer.closeDrawer(GravityCompat.START);
                reportNavigation(screens[position]);
                navigator.setRoot(createTopLevelScreen(position));
            }
        });
    }

    private Fragment createTopLevelScreen(final int position) {
        // Positions follow the labels order, 0 home through 5 blog; 6, settings, falls to default
        // like any other position.
        switch (position) {
            case 0:
                return fragmentProvider.getHomeFrag();
            case 1:
                return BestCardFrag.create(BestCardFrag.NEARBY);
            case 2:
                return WalletFrag.create(WalletFrag.CARDS);
            case 3:
                return new SpendMonitorTransactionsFrag();
            case 4:
                return NotificationsFrag.newInstance(true);
            case 5:
                return fragmentProvider.getBlogFeedFrag();
            default:
                return new SettingsFrag();
        }
    }

    /**
     * Reported from home and the best card tabs, the screens that have a navigation event.
     */
    private void reportNavigation(final LocalyticsReporting.Screen destination) {
        // Screens other than home and best card report nothing. Example: on BestCardFrag page 1
        // with destination WALLET, pages[1] gives ONLINE, so ONLINE to WALLET is reported.
        final BaseFrag current = navigator.getCurrentFragment();
        if (current instanceof HomeFrag) {
            LocalyticsReporting.reportScreenNavigation(LocalyticsReporting.Screen.HOME, destination);
        } else if (current instanceof BestCardFrag) {
            final LocalyticsReporting.Screen[] pages = {LocalyticsReporting.Screen.NEARBY,
                    LocalyticsReporting.Screen.ONLINE, LocalyticsReporting.Screen.CATEGORY};
            LocalyticsReporting.reportScreenNavigation(pages[((BestCardFrag) current).getCurrentPage()], destination);
        }
    }
}
