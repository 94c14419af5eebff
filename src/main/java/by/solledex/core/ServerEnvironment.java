/*
 * Three backend environments, each with a base URL. The chosen one persists in private preferences
 * and falls back to the app's default.
 */
package by.solledex.core;

import android.content.Context;
import android.content.SharedPreferences;

public enum ServerEnvironment {

    PROD("https://api.appvendor.example/"),
    STAGE("https://api-stage.appvendor.example/"),
    QA("https://api-qa.appvendor.example/");

    private String url;

    ServerEnvironment(final String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public static void setEnvironment(final ServerEnvironment newEnvironment) {
        // Only the ordinal is stored, so reordering or inserting constants remaps saved choices; a
        // saved 2 currently means QA.
        getEnvironmentPrefs().edit().putInt("env", newEnvironment.ordinal()).apply();
    }

    public static ServerEnvironment getEnvironment() {
        int defaultEnv = BaseApp.getInstance().getDefaultEnvironment().ordinal();
        int env = getEnvironmentPrefs().getInt("env", defaultEnv);
        // The stored int indexes values() directly.
        return ServerEnvironment.values()[env];
    }

    private static SharedPreferences getEnvironmentPrefs() {
        return BaseApp.getInstance().getSharedPreferences("ENV_PREFS", Context.MODE_PRIVATE);
    }
}
