/*
 * A single shared entry point over Datacache that reads, writes, fetches and forgets endpoint
 * data. Reads look in memory first and fall back to the database, with separate paths for MAP,
 * LIST and string endpoints. A MAP or LIST read on an endpoint of the wrong data type logs an
 * error and returns null. Fetches hand the endpoint to Datacache for a network request, except
 * AGGREGATE endpoints, which getFromInternet builds as an Aggregate and getArgsFromInternet skips.
 * Writes carry a SAVE_TO target that picks memory, the database or both, and most clear and forget
 * calls go through Datacache's static methods.
 */
package by.solledex.core.datastore;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import by.solledex.core.internet.InternetCallback;
import by.solledex.core.other.Log;
import by.solledex.core.other.MappedPairs;
import by.solledex.core.other.Util;

import org.json.JSONObject;

public class WallabyApi {

    private static final String TAG = WallabyApi.class.getSimpleName();
    /**
     * Created eagerly, and the constructor is private, so this is the only instance; getApi hands
     * it out.
     */
    private static final WallabyApi api = new WallabyApi();
    /**
     * 18 hours in milliseconds: 18 × 60 × 60 × 1000 = 64,800,000.
     */
    public static final long EXPIRE_18_HOURS_MS = 64800000L;
    private static long pinLastChecked = 0;
    /**
     * Obtained once when the singleton is built; every instance-level read, write and fetch below
     * goes through this object.
     */
    Datacache datacache = Datacache.getDatacache();

    private WallabyApi() {
    }

    public static WallabyApi getApi(){
        return api;
    }

    /**
     * First check the cache, then check in the database.
     */
    public MappedPairs getMapFromCache(Endpoint endpoint){
        MappedPairs resultsMap = null;

        // Only MAP endpoints are served; any other type leaves resultsMap null, so callers get
        // null rather than an exception.
        if (endpoint.getDataType() != EndpointDefs.dataType.MAP) {
            Log.e(TAG, "Not MAP type: "+endpoint.getId());
        } else {
            // Endpoints that are not stored to cache skip the memory lookup and go straight to the
            // database read below.
            if (endpoint.storeToCache()) {
                resultsMap = datacache.getMapFromCache(endpoint);
            }
            // An empty map counts as a miss, so a cached but empty map still triggers the database
            // read.
            if (resultsMap == null || resultsMap.size() == 0) {
                resultsMap = datacache.getMapFromDb(endpoint);
            }
        }

        return resultsMap;
    }

    /**
     * First check the cache, then check in the database.
     */
    public ExpiringList<JSONObject> getListFromCache(Endpoint endpoint){
        if(endpoint.getId().equals("v1/banks/2194da470b3cae6aacdd1b580241c943")) {
            Log.d(TAG, "stop here");
        }

        ExpiringList resultsList = null;

        if (endpoint.getDataType() != EndpointDefs.dataType.LIST) {
            Log.e(TAG, "Not LIST type: "+endpoint.getId());
        } else {
            //check local memory first
            Log.d(TAG, "Checking cache for: "+endpoint.getId());
            boolean tempNullIfExpired = true;
            if (endpoint.storeToCache()) {
                resultsList = datacache.getListFromCache(endpoint, tempNullIfExpired);
            }
            // Unlike getMapFromCache, only null counts as a miss here; an empty list from memory
            // is returned as it is.
            if (resultsList == null) //check DB second
            {
                Log.d(TAG, "Checking db for: "+endpoint.getId());
                resultsList = datacache.getListFromDB(endpoint, tempNullIfExpired);
            }
        }

        return resultsList;
    }

    public String getStringFromCache(Endpoint endpoint, String fieldName){
        //check local memory first
        // Reads memory only; fieldName is not used.
        return datacache.getStringFromCache(endpoint.getId());
    }

    /** @return string OR concat of String map OR null */
    public String getStringFromCacheOrDB(Endpoint endpoint) {
        //check local memory first
        String val = null;
        val = datacache.getStringFromCache(endpoint.getId());
        if (val == null) { //check DB second
            // On a memory miss, the endpoint's string map is read instead, and its values
            // collection is turned into one string.
            MappedPairs results = datacache.getCacheStringMap(endpoint);
            if (results != null) {
                val = results.values().toString();
            }
        }
        return val;
    }

    public Drawable getDrawableStream(String url) {
        return datacache.getDrawableStream(url);
    }

    public void getArgsFromInternet(Endpoint endpoint, InternetCallback callback){
        //AGGREGATE endpoints are not fetched here
        if(endpoint.getEND_TAG() != EndpointDefs.endptTags.AGGREGATE){
            // This callback form has no Aggregate branch, so for an AGGREGATE endpoint nothing is
            // fetched and the callback is not passed on.
            datacache.getDataFromInternet(endpoint, callback);
        }
    }

    public void getFromInternet(Endpoint endpoint){
        // Uses Util.NoOpRunnable rather than null as the completion action, so the full overload
        // sees a non-null runnable and logs its class.
        getFromInternet(endpoint, Util.NoOpRunnable);
    }

    /* A simple call if you don't need to know when the data has returned. */
    public void getFromInternet(Endpoint endpoint, Runnable runAfterInternetReturns){
        getFromInternet(endpoint, null, runAfterInternetReturns);
    }

    public void getFromInternet(Endpoint endpoint, @Nullable Activity runOnUi, @Nullable Runnable runAfterInternetReturns){
        // An endpoint whose URL is the literal text "null" is treated as absent: the call is only
        // logged with the caller's method name, and nothing is fetched or run.
        if(endpoint.getUrl().equals("null")) {
            Log.d(TAG, "Null endpoint requested from " + Util.whichMethodCalledHere());
        } else {

            if (runAfterInternetReturns != null) {
                Log.d(TAG, "Getting from filesystem or internet with return runnable: "
                        + runAfterInternetReturns.getClass().getCanonicalName());
            }

            if (endpoint.getEND_TAG() == EndpointDefs.endptTags.AGGREGATE) {
                // The Aggregate gets the same Activity and runnable; the new object is not stored
                // here.
                new Aggregate(endpoint, runOnUi, runAfterInternetReturns);
            } else {
                datacache.getDataFromInternet(endpoint, runOnUi, runAfterInternetReturns);
            }
        }
    }

    public void updateMapEndpoint(Endpoint endpoint, MappedPairs mappedPairs){
        // Map writes always go to both memory and the database, whatever the endpoint's own target
        // is, while list and string writes follow endpoint.getSaveTo().
        datacache.updateCacheMap(endpoint, mappedPairs, SAVE_TO.CACHE_AND_DB);
    }

    public void updateListEndpoint(Endpoint endpoint, ExpiringList ro){
        datacache.updateCacheList(endpoint.getId(), ro, endpoint.getSaveTo());
    }

    public void updateStringEndpoint(Endpoint endpoint, ExpiringString ro){
        // Each of the three storage targets is passed on unchanged; INTERNET matches no branch, so
        // no string is stored for it.
        if(endpoint.getSaveTo() == SAVE_TO.CACHE_ONLY) {
            datacache.updateCacheString(endpoint.getId(), ro, SAVE_TO.CACHE_ONLY);
        } else if(endpoint.getSaveTo() == SAVE_TO.CACHE_AND_DB) {
            datacache.updateCacheString(endpoint.getId(), ro, SAVE_TO.CACHE_AND_DB);
        } else if(endpoint.getSaveTo() == SAVE_TO.DB_ONLY) {
            datacache.updateCacheString(endpoint.getId(), ro, SAVE_TO.DB_ONLY);
        }
    }

    public void clearCache(){
        Datacache.clearCache();
        // The widget command is written after the clear, so the clear does not wipe it from the
        // app data map.
        clearHomeScreenWidget("WIDGET");
    }

    /**
     * Stores a clear-cache command in the app data map for the home screen widget.
     * @param command - value stored under the clear-cache key
     */
    public void clearHomeScreenWidget(String command){
        // Goes through getMapFromCache, so a memory miss falls back to the database; if no map is
        // found, no command is written.
        MappedPairs tempMap = api.getMapFromCache(EndpointDefs.APP_DATA_MAP());
        if(tempMap != null) {
            tempMap.put("CLEAR_CACHE", command);
            // Saved through updateMapEndpoint, so the command lands in both memory and the
            // database.
            api.updateMapEndpoint(EndpointDefs.APP_DATA_MAP(), tempMap);
        }
    }

    public void clearNonStringCache(){
        Datacache.clearNonStringCache();
    }

    public void clearImagesFromCache() {
        Datacache.clearImagesFromCache();
    }

    public void forget(Endpoint endpoint){
        if(endpoint != null) {
            Log.d(TAG, "forgetting: "+endpoint.getId());
            Datacache.forgetData(endpoint.getId());
        }
    }

    public void forgetEndpointId(String endpointId){
        Log.d(TAG, "forgetting by id: "+endpointId);
        if(endpointId != null) {
            Datacache.forgetData(endpointId);
        }
    }
    public void forgetBinary(String url) {
        datacache.forgetDrawable(url);
    }

    public void forgetEverything(){
        Datacache.forgetEverything();
    }

    /**
     * updateMapEndpoint always uses CACHE_AND_DB, and updateStringEndpoint acts only on the first
     * three values.
     */
    public enum SAVE_TO {CACHE_ONLY, DB_ONLY, CACHE_AND_DB, INTERNET}
}
