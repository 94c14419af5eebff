/*
 * Wraps the two location runtime permissions. Each constant couples a manifest permission with the
 * request code used when asking for it, checks its grant status, and remembers in private
 * preferences whether the user chose to ignore it.
 */
package by.solledex.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public enum UserPermission {

    COARSE_LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION, 1),
    /**
     * Request codes 1 and 2 let the permission-result callback tell the two requests apart.
     */
    FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, 2);

    private String permissionType;
    private int requestCode;

    UserPermission(final String permissionType, int requestCode) {
        this.permissionType = permissionType;
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void request(final Activity activity) {
        ActivityCompat.requestPermissions(
                activity,
                new String[]{permissionType},
                requestCode);
    }

    public boolean isGranted(final Activity activity) {
        final int grantResult = ContextCompat.checkSelfPermission(activity, permissionType);
        return grantResult == PackageManager.PERMISSION_GRANTED;
    }

    public void ignore(final Context context, final boolean ignore) {
        // The permission string itself is the preference key, so each constant keeps its own
        // ignore flag.
        getSharedPrefs(context).edit().putBoolean(permissionType, ignore).apply();
    }

    public boolean isIgnored(final Context context) {
        return getSharedPrefs(context).getBoolean(permissionType, false);
    }

    public boolean showPermissionDialog(final Activity activity) {
        // Returns true only when the permission is not granted and not ignored; for example, a
        // denied FINE_LOCATION that was never ignored yields true.
        return !isGranted(activity) && !isIgnored(activity);
    }

    private SharedPreferences getSharedPrefs(final Context context) {
        return context.getSharedPreferences("IgnoredPermissions", Context.MODE_PRIVATE);
    }
}
