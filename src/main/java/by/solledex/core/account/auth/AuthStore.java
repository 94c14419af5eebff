package by.solledex.core.account.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import by.solledex.core.BaseApp;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.WallabyApi;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Holds login tokens, user ID and PIN state in one private preferences file; every write uses
 * commit(), so the value is on disk before the method returns.
 */
@SuppressLint("ApplySharedPref")
public final class AuthStore {
    private static final long PIN_EXPIRY_TIME_MS = 30 * 1000; //30 seconds

    private SharedPreferences preferences;
    private static AuthStore instance;

    private AuthStore() {
        preferences = BaseApp.getInstance().getSharedPreferences("PREFS_PRIVATE_0", Context.MODE_PRIVATE);
    }

    /**
     * Lazy singleton with no locking; it relies on being called from a single thread.
     */
    public static AuthStore getInstance() {
        if (instance == null) {
            instance = new AuthStore();
        }

        return instance;
    }

    /**
     * is logged in when user ID and refresh and access tokens are available
     * @return
     */
    public boolean isLoggedIn() {
        // All three values must be present; clear() removes them together, which logs the user
        // out.
        return getUserId() != null && getRefreshToken() != null && getAccessToken() != null;
    }

    /* use 'null' as read error */
    public String getRefreshToken() {
        // A missing key and a stored null both come back as null.
        String refreshToken = preferences.contains("refresh_token") ? preferences.getString("refresh_token", null) : null;

        return refreshToken;
    }

    public String getAccessToken() {
        String accessToken = preferences.contains("access_token") ? preferences.getString("access_token", null) : null;

        return accessToken;
    }

    /* returns 'true' if the PIN is missing, or if less than 30 seconds since app stopped and since the last PIN entry */
    public boolean isPinOkay() {
        // Without a stored PIN this stays true and no time check is made.
        boolean pinIsOkay = true; // assume no PIN entry required

        long lastStopTime = getLastAppStopTimeEpochMS();
        long lastSuccessfulPinEntry = getLastSuccessfulPinEntryTimeEpochMS();

        if (usingPin()) {
            long currentTimeEpochMS = System.currentTimeMillis();

            // Either timer alone forces entry: a stop 30000 ms or more ago, or a last PIN entry
            // 30000 ms or more ago. For example, stopped 10 s ago but PIN entered 40 s ago still
            // fails.
            if (lastStopTime == 0 // PIN entry required on last stop time because app has just been booted up
                    || (currentTimeEpochMS - lastStopTime >= PIN_EXPIRY_TIME_MS)
                    || (currentTimeEpochMS - lastSuccessfulPinEntry >= PIN_EXPIRY_TIME_MS)) {
                pinIsOkay = false; // PIN entry required either last boot up or long time ago
            }
        }

        return pinIsOkay;
    }


    /**
     * A stop time of 0 means the app has just started, so this stamp is what lets a quick resume
     * skip the PIN.
     */
    public void stampLastAppStopTimeEpochMS() {
        long lastAppStopTimeEpochMS = System.currentTimeMillis();
        preferences.edit().putLong("last_app_stop_time_epoch_ms", lastAppStopTimeEpochMS).commit();
    }

    public long getLastAppStopTimeEpochMS() {
        return preferences.getLong("last_app_stop_time_epoch_ms", 0); // assume last stop time was long ago
    }

    public void stampLastSuccessfulPinEntryTimeEpochMS() {
        long lastPinEntryTimeEpochMS = System.currentTimeMillis();
        preferences.edit().putLong("last_pin_entry_epoch_ms", lastPinEntryTimeEpochMS).commit();
    }

    /**
     * Writing 0 makes the next isPinOkay() fail as long as a PIN is set.
     */
    public void forceClearLastSuccesfulPinEntryTime() {
        preferences.edit().putLong("last_pin_entry_epoch_ms", 0).commit();
    }

    public long getLastSuccessfulPinEntryTimeEpochMS() {
        return preferences.getLong("last_pin_entry_epoch_ms", 0); // assume last successful PIN entry time was long ago
    }

    /**
     * The type is saved even when it matches none of the cases; getUserId() then reads a key that
     * was never written and returns null.
     */
    public void storeLoginId(String id, String type) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("user_id_type", type);

        switch (type) {//TODO: use constants
            case "email":
                editor.putString("email", id);
                break;
            case "mobile":
                editor.putString("mobile", id);
                break;
            case "google":
                editor.putString("google", id);
                break;
        }

        editor.commit();
    }

    /**
     * Copies only the four known token keys from the cached OAuth map, then drops the cache entry
     * so tokens live only here. Does nothing when the map is null or empty.
     */
    public void storeAuthTokens() {
        Map<String, String> tokens = WallabyApi.getApi().getMapFromCache(EndpointDefs.OAUTH_MAP());

        if (tokens != null && tokens.size() > 0) {
            Set<Map.Entry<String, String>> mapEntries = tokens.entrySet();

            SharedPreferences.Editor editor = preferences.edit();

            //TODO: use constants for keys
            for (Map.Entry entry : mapEntries) {
                if (!entry.getKey().equals("expires_##@*)(*@##")) {
                    if (entry.getKey().equals("access_token")) {
                        editor.putString("access_token", entry.getValue().toString());
                    } else if (entry.getKey().equals("expire_time")) {
                        editor.putString("expire_time", entry.getValue().toString());
                    } else if (entry.getKey().equals("expires_in")) {
                        editor.putString("expires_in", entry.getValue().toString());
                    } else if (entry.getKey().equals("refresh_token")) {
                        editor.putString("refresh_token", entry.getValue().toString());
                    }
                }
            }

            editor.commit();

            WallabyApi.getApi().forget(EndpointDefs.OAUTH_MAP());
        }
    }

    /**
     * use to set any new PIN, will turn PIN on
     *
     * @param newPin
     */
    public void setNewPin(String newPin) {
        preferences.edit().putString("pin", newPin).commit();
    }

    private String getPin() {
        return preferences.getString("pin", null);
    }

    private void togglePinOn(boolean isOn) {
        preferences.edit().putBoolean("pin_on", isOn).commit();
    }

    /**
     * 'true' if PIN is not null
     *
     * @return
     */
    public boolean usingPin() {
        return getPin() != null;
    }

    /**
     * Throws NullPointerException when no PIN is stored; check usingPin() first.
     */
    public boolean canVerifyPin(String pinTentativeString) {
        return (getPin().equals(pinTentativeString));
    }

    /**
     * use to remove existing PIN
     *
     * @param pin
     */
    public void removePin(String pin) {
        if (canVerifyPin(pin)) {
            // Removing the stop time resets it to 0, so if a PIN is set again it is asked for at
            // once.
            preferences.edit().remove("pin").remove("last_app_stop_time_epoch_ms").remove("pin_on").commit();
        }
    }

    public String getUserIdType() {
        return preferences.getString("user_id_type", null);
    }

    /**
     * The ID is stored under a key named after its type, such as "email".
     */
    public String getUserId() {
        String userIdType = getUserIdType();
        return preferences.getString(userIdType, null);
    }

    public Map<String, String> getUserSignIn() {
        // Gives a one-entry map of type to ID; either can be null.
        return Collections.singletonMap(getUserIdType(), getUserId());
    }

    //TODO: clear data block
    public void clear() {
        // Wipes tokens, user ID, PIN and timers together.
        preferences.edit().clear().commit();
    }

    public void storeGoogleAuthCode(String code) {
        preferences.edit().putString("googleCode", code).commit();
    }

    public String getGoogleAuthCode() {
        return preferences.getString("googleCode", null);
    }

}
