/*
 * Static helpers for network state: URL validation with logging, and a connection-type lookup. The
 * lookup asks the Android ConnectivityManager for the active network and maps it to
 * CONNECTION_TYPE. The result is kept in the static connectionStatus, which is returned unchanged
 * whenever the recheck condition on lastCheckedConnection does not hold.
 */
package by.solledex.core.internet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import by.solledex.core.BaseApp;
import by.solledex.core.other.Log;
import by.solledex.core.other.Util;

import java.net.MalformedURLException;

public class UtilsInternet {


    public static final long CONNECTION_RECHECK_INTERVAL_MS = 750; // .75 sec


    public enum CONNECTION_TYPE {
        MOBILE, WIFI, CONNECTED, NONE
    }


    private static final String TAG = UtilsInternet.class.getSimpleName();
    private static final String internet_status = "Internet status: ";
    private static CONNECTION_TYPE connectionStatus = CONNECTION_TYPE.NONE;
    private static long lastCheckedConnection = 0;

    public static boolean isValidUrl(String urlString) {


        boolean result = URLUtil.isValidUrl(urlString);

        // Invalid URLs are not thrown: a MalformedURLException is built only to log its stack
        // trace, and the caller just gets false.
        if (!result) {
            Exception e = new MalformedURLException("Invalid URL: " + urlString);
            Log.e(TAG, Util.getStackTrace(e));


        }


        return result;
    }


    public static CONNECTION_TYPE getInternetConnectionType() {
        // this is used as a connection-check throttle
        if (lastCheckedConnection + CONNECTION_RECHECK_INTERVAL_MS < Util.now()) {


            // ask the system connectivity service for the active network
            ConnectivityManager cm = (ConnectivityManager) BaseApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

            // network data into structure
            NetworkInfo netInfo = cm.getActiveNetworkInfo();


            // if there is network info and it is connected or connecting
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {

                // The subtype name is appended after a dash only when it is non-empty, and only
                // for the log line.
                String sub = "";
                if (netInfo.getSubtypeName().length() > 0) sub = "-" + netInfo.getSubtypeName();
                Log.d(TAG, internet_status + netInfo.getState() + "   " + netInfo.getTypeName() + sub);

                // mobile, wifi/wimax, or any other connection
                if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // TYPE_MOBILE maps to MOBILE, and WIFI and WIMAX both map to WIFI. Any other
                    // connected type, for example ethernet, falls through to the generic
                    // CONNECTED.
                    connectionStatus = CONNECTION_TYPE.MOBILE;
                } else  if (netInfo.getType() == ConnectivityManager.TYPE_WIFI || netInfo.getType()==ConnectivityManager.TYPE_WIMAX) {
                    connectionStatus = CONNECTION_TYPE.WIFI;
                } else {
                    connectionStatus = CONNECTION_TYPE.CONNECTED;
                }

            } else {
                // A network that is still connecting already counts as connected above, so only a
                // missing or disconnected active network lands here.
                Log.e(TAG, internet_status + "NOT_CONNECTED");
                connectionStatus = CONNECTION_TYPE.NONE;
            }

        }
        return connectionStatus;
    }

}
