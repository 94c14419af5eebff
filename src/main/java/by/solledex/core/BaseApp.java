package by.solledex.core;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import by.solledex.core.account.auth.SignOutModel;
import by.solledex.core.ambientalerts.AmbientAlerts;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.location.UserLocationManager;
import by.solledex.core.transactions.RemoveTransactionModel;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The Application. It is reachable through getInstance from its onCreate on, and holds the app's
 * settings: secrets (assets/secrets.properties), build mode, database name and launch activity.
 */
public class BaseApp extends Application {

    public enum BuildMode {
        RELEASE, DEBUG, DEBUG_FULL
    }

    private static BaseApp instance;

    private final Properties secrets = new Properties();
    private UserLocationManager locationManager;

    public static BaseApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate, so getInstance already works for anything that runs from here
        // on.
        instance = this;
        super.onCreate();
        try {
            // Without the secrets file the app stops at launch with an IllegalStateException.
            InputStream in = getAssets().open("secrets.properties");
            try {
                secrets.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("assets/secrets.properties is missing", e);
        }
        // Any non-release build uses the Adjust sandbox. The key comes from the secrets file.
        Adjust.onCreate(new AdjustConfig(this, getSecret(Secret.ADJUST_KEY),
                isDebugMode() ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION));
        AmbientAlerts.initialize(this);
    }

    public String getSecret(final Secret key) {
        // Looked up by the enum constant's name. This is null when the property is absent.
        return secrets.getProperty(key.name());
    }

    /**
     * DEBUG for a debuggable build, RELEASE otherwise.
     */
    public BuildMode getBuildMode() {
        // Decided by the installed app's debuggable flag, read at run time.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? BuildMode.DEBUG : BuildMode.RELEASE;
    }

    public boolean isDebugMode() {
        return getBuildMode() != BuildMode.RELEASE;
    }

    public boolean isDebugFullMode() {
        return getBuildMode() == BuildMode.DEBUG_FULL;
    }

    public ServerEnvironment getDefaultEnvironment() {
        return ServerEnvironment.PROD;
    }

    public Class<? extends BaseActivity> getLaunchActivityClass() {
        return BaseActivity.class;
    }

    public String getDatabaseName() {
        return "solledex";
    }

    /**
     * The heap limit of this app in MB.
     */
    public int getMaxVmMemory() {
        return ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    }

    /**
     * Synchronized, so concurrent first calls create only one manager.
     */
    public synchronized UserLocationManager getLocationManager() {
        if (locationManager == null) {
            locationManager = new UserLocationManager(WallabyApi.getApi());
        }
        return locationManager;
    }

    /**
     * Starts the launch activity in a new task in place of the current one; with signOut the
     * local user data is cleared first, so it starts at the login screen.
     */
    public void restartApp(final boolean signOut) {
        if (signOut) {
            signOutLocally();
        }
        // NEW_TASK is needed to start an activity from the Application context. CLEAR_TASK
        // finishes the old activities, so BaseActivity starts with a null savedInstanceState.
        startActivity(new Intent(this, getLaunchActivityClass())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * Ends the user's session: with restart the app starts again signed out, else only the local
     * user data is cleared.
     */
    public void shutdown(final boolean restart) {
        if (restart) {
            restartApp(true);
        } else {
            signOutLocally();
        }
    }

    private void signOutLocally() {
        // The callback does nothing, and restartApp does not wait for it before starting the
        // activity.
        new SignOutModel(WallabyApi.getApi(), new RemoveTransactionModel(WallabyApi.getApi(), this))
                .signOut(null, new Callback<Void>() {
                    @Override
                    public void onCompleted(final Void result) {
                    }
                });
    }
}
