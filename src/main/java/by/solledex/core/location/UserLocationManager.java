/*
 * Tracks the user's last known location and persists it as a lat/lng string pair in the
 * "userLocation" app-data cache endpoint. The constructor restores the stored pair. updateLocation
 * ignores unchanged positions, notifies listeners and writes the new pair back. register replays
 * the current value to each new listener. isLocationSupported separately checks whether location
 * can be obtained at all.
 */
package by.solledex.core.location;

import android.content.Context;
import android.location.LocationManager;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import by.solledex.core.BaseActivity;
import by.solledex.core.UserPermission;
import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.other.MappedPairs;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserLocationManager {

    public interface OnLocationChangeListener {
        void onLocationChange(@NonNull LatLng latLng);
    }

    private static final Endpoint ENDPOINT = new Endpoint(EndpointDefs.endptTags.APP_DATA, "userLocation");

    private LatLng lastLocation;
    private WallabyApi api;
    /**
     * Copy-on-write lets a listener unregister from inside its own callback while updateLocation
     * is iterating.
     */
    private List<OnLocationChangeListener> listeners = new CopyOnWriteArrayList<>();


    public UserLocationManager(WallabyApi api) {

        this.api = api;

        // With no cached pair, lastLocation stays null; getLastLocation then returns null and
        // register has nothing to replay.
        MappedPairs pair = api.getMapFromCache(ENDPOINT);

        if (pair != null) {
            double lat = Double.parseDouble(pair.get("lat"));
            double lng = Double.parseDouble(pair.get("lng"));
            lastLocation = new LatLng(lat, lng);
        }

    }


    @MainThread
    public void updateLocation(LatLng latLng) {
        // LatLng equality compares coordinates, and a null lastLocation never matches, so the
        // first update always goes through. A repeat of the same point does nothing, including no
        // cache write.
        if (!latLng.equals(lastLocation)) {
            lastLocation = latLng;
            for (OnLocationChangeListener listener : listeners) {
                listener.onLocationChange(latLng);
            }

            MappedPairs pair = new MappedPairs();
            pair.put("lat", String.valueOf(latLng.latitude));
            pair.put("lng", String.valueOf(latLng.longitude));
            api.updateMapEndpoint(ENDPOINT, pair);
        }
    }

    @Nullable
    public LatLng getLastLocation() {
        return lastLocation;
    }

    @MainThread
    public void register(OnLocationChangeListener listener) {
        // A new listener receives the known location at once, so it does not have to wait for the
        // next change.
        if (lastLocation != null) {
            listener.onLocationChange(lastLocation);
        }
        listeners.add(listener);
    }

    public void unregister(OnLocationChangeListener listener) {
        listeners.remove(listener);
    }

    public boolean isLocationSupported(BaseActivity activity) {

        boolean isLocationPermissionGranted = UserPermission.COARSE_LOCATION.isGranted(activity);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean isLocationEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        GoogleApiClient apiClient = activity.getGoogleApiClient();
        boolean isPlayServicesWorking = apiClient.isConnecting() || apiClient.isConnected();


        // All three must hold: coarse location permission, an enabled network location provider,
        // and the activity's Google API client connected or still connecting.
        return isLocationPermissionGranted && isLocationEnabled && isPlayServicesWorking;
    }

}
