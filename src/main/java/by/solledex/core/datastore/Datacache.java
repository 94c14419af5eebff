/*
 * Holds endpoint data in process-wide static memory caches for lists, strings, string maps and
 * drawables, backed by a database document store, and queues network requests for missing or stale
 * data. Reads check memory first, fall back to the database, drop entries whose stored expiry has
 * passed and copy fresh database hits into memory. Writes choose memory, database or both through
 * the SAVE_TO value. A time-limited table of in-flight request ids collapses repeated requests for
 * the same endpoint into one. Callers that arrive during that window have their callbacks parked,
 * and stopWaiting fires those callbacks and clears the entry.
 */
package by.solledex.core.datastore;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.LruCache;

import by.solledex.core.BaseApp;
import by.solledex.core.internet.Callback;
import by.solledex.core.internet.Internet;
import by.solledex.core.internet.InternetCallback;
import by.solledex.core.internet.InternetQueue;
import by.solledex.core.internet.Request;
import by.solledex.core.other.Log;
import by.solledex.core.other.MappedPairs;
import by.solledex.core.other.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

/**
 * Caches data to main memory, persists to DB
 */
public class Datacache extends Observable {
    private static final long MIN_CACHE_TIME = 1000 * 5; // 5 seconds - how long a queued request blocks duplicate requests
    private static final String TAG = Datacache.class.getSimpleName();
    private static Datacache datacache = null;
    /**
     * Keyed by endpoint id. These maps are static, so any Datacache instance shares them, and they
     * keep their contents until one of the clear or forget methods runs.
     */
    private static HashMap<String, ExpiringList> cachedLists = new HashMap<String, ExpiringList>();
    private static HashMap<String, ExpiringString> cachedStrings = new HashMap<String,ExpiringString>();
    /**
     * With the default per-entry size of one, this LruCache holds at most 50 drawables and evicts
     * the least recently used entry beyond that.
     */
    private static LruCache<String, ExpiringBinary> cachedObjects = new LruCache<String, ExpiringBinary>(50);
    private static HashMap<String, Map<String,String>> cachedMaps = new HashMap<String,Map<String,String>>();
    /**
     * Maps a request id to the time its duplicate-blocking window ends (queue time plus
     * MIN_CACHE_TIME).
     */
    private static HashMap<String, Long> alreadyWorking = new HashMap<String, Long>(); // requests already in queue
    /**
     * Callbacks from callers that asked for an id while it was already waiting; they are fired and
     * removed together in updateCallbackList.
     */
    private static HashMap<String, List<InternetCallback>> mapOfCallbacks = new HashMap<String, List<InternetCallback>>();
    /**
     * Example: getMaxVmMemory() of 64 gives 22400, below the floor, so the limit is 40000; 256
     * gives 89600.
     */
    private static int MAX_BINARY_SIZE = Math.max(BaseApp.getInstance().getMaxVmMemory() *350, 40*1000); // scaled by VM memory, at least 40000
    private static int MIN_HIT_COUNT = 0; // only cache binary objects hit at least this many times, 0 = cache all
    private static final int MAX_LIST_SIZE = 3000;

    /**
     * FLAG is a compile-time constant, so this concatenation is resolved as a constant even though
     * FLAG is declared below.
     */
    public static final String EXPIRE_FLAG = "expires" + Datacache.FLAG;
    public static final String FLAG = "_##@*)(*@##"; // denotes a datacache string, not to be used by client
    public static final String NO_CONTENT = "NO_CONTENT" + Datacache.FLAG;
    private static final Couchbase database = Couchbase.getDbInstance();
    /**
     * Instance field, used only to format If-Modified-Since headers in getBinaryDataFromInternet.
     */
    SimpleDateFormat httpDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz");

    public enum stringTypes {USERNAME,AUTH_TOKEN, REFRESH_TOKEN}


    private Datacache() {

    }

    /**
     * Lazily creates the single instance on first call; there is no locking, so the null check and
     * assignment are not atomic across threads.
     */
    protected static Datacache getDatacache() {
        if (datacache == null) {
            datacache = new Datacache();
        }
        return datacache;
    }

    /**
     * Empties the memory maps and also deletes all database data, so nothing can be refilled from
     * the database afterwards.
     */
    protected static void forgetEverything() {
        clearCache();
        database.deleteAllDbData();
    }

    /**
     * Leaves cachedObjects alone; drawables are dropped only by clearImagesFromCache or
     * forgetDrawable.
     */
    protected static void clearCache() {
        cachedLists.clear();
        cachedMaps.clear();
        cachedStrings.clear();
        database.clearCache();
    }

    /**
     * Same as clearCache but keeps cachedStrings, so string values survive this clear.
     */
    protected static void clearNonStringCache() {
        cachedLists.clear();
        cachedMaps.clear();
        database.clearCache();
    }

    protected static void clearImagesFromCache() {
        cachedObjects.evictAll();
    }

    /**
     * Removes one id from the list, string and map caches and deletes its database document;
     * cached drawables are not touched.
     */
    protected static void forgetData(String endpId) {
        cachedMaps.remove(endpId);
        cachedLists.remove(endpId);
        cachedStrings.remove(endpId);
        database.deleteDoc(endpId);
    }

    /**
     * A null list is only logged, and nothing is stored or removed. Any other SAVE_TO value that
     * is neither listed pair stores nothing.
     */
    protected void updateCacheList(String endPtId, ExpiringList data, WallabyApi.SAVE_TO update) {
        if (data == null) {
            Log.d(TAG, "Null list: " + endPtId);
        } else {
            Log.d(TAG, "Saving list: " + endPtId + "  # elements: " + data.size());

            if (update == WallabyApi.SAVE_TO.CACHE_AND_DB ||
                    update == WallabyApi.SAVE_TO.CACHE_ONLY ) {
                cachedLists.put(endPtId, data);
            }
            if (update == WallabyApi.SAVE_TO.CACHE_AND_DB ||
                    update == WallabyApi.SAVE_TO.DB_ONLY)
            {
                database.storeList(endPtId, data);
            }
        }

    }

    protected void updateCacheMap(Endpoint ept, Map<String,String> newData, WallabyApi.SAVE_TO update) {
        Log.d(TAG, "Saving map: " + ept.getId() + "  # elements: " + newData.size());
        // The app data map is stamped with "-1". The expiry checks only treat values above 0 or 1
        // as able to expire, so it never expires. Other maps keep a caller-supplied expiry, or get
        // now plus 64,800,000 ms.
        if (ept.getId().equals(EndpointDefs.APP_DATA_MAP().getId())) {
            newData.put(EXPIRE_FLAG, "-1"); // never expire app information
        }
        else if (!newData.containsKey(EXPIRE_FLAG)) {
            newData.put(EXPIRE_FLAG, String.valueOf(Util.now() + (1000 * 60 * 60 * 18))); // 18 hours
        }

        // Merges onto whatever unexpired map is already in memory or the database, so earlier keys
        // persist unless overwritten. newData itself is modified by the expiry stamp above, and
        // its EXPIRE_FLAG always replaces the old one.
        MappedPairs data = getMapFromCache(ept);
        if (data == null) data = new MappedPairs();
        data.putAll(newData);

        if (update == WallabyApi.SAVE_TO.CACHE_AND_DB ||
                update == WallabyApi.SAVE_TO.CACHE_ONLY)
        {
            cachedMaps.put(ept.getId(), data);
        }

        if (update == WallabyApi.SAVE_TO.CACHE_AND_DB ||
            update == WallabyApi.SAVE_TO.DB_ONLY)
        {
            database.storeMap(ept.getId(), data);
        }
    }

    /**
     * The database copy is the map form of the ExpiringString, stored under the same id as maps,
     * so getMapFromDb on that id would read it back as a map.
     */
    protected void updateCacheString(String endptId, ExpiringString data, WallabyApi.SAVE_TO saveTo) {
        if (saveTo == WallabyApi.SAVE_TO.CACHE_AND_DB ||
                saveTo == WallabyApi.SAVE_TO.CACHE_ONLY)
        {
            cachedStrings.put(endptId, data);
        }

        if (saveTo == WallabyApi.SAVE_TO.CACHE_AND_DB ||
                saveTo == WallabyApi.SAVE_TO.DB_ONLY)
        {
            database.storeMap(endptId, data.toMap());
        }
        Log.d(TAG, "data expiringString: " + endptId + " " + data);
    }

    /**
     * Returns true while id has an unexpired entry, registering cb to be called later. Otherwise,
     * with addToQueue set, it opens a new window and returns false. Example: queued at t=1000
     * gives an end of 6000; a call at t=3000 returns true, and a call at t=7000 returns false and
     * reopens the window.
     */
    private static synchronized boolean waiting(String id, boolean addToQueue, InternetCallback cb) {
        boolean alreadyDownloading = false;

        // An expired entry is not removed here; it is simply overwritten when addToQueue is true.
        if (alreadyWorking != null && !alreadyWorking.isEmpty() && alreadyWorking.containsKey(id) && alreadyWorking.get(id) != null && Util.now() < alreadyWorking.get(id)) {
            alreadyDownloading = true;  // check not expired request
            if (cb != null) updateCallbackList(id, cb);
            Log.d(TAG, "Already waiting for request: " + id);
        } else if (addToQueue) {
            Log.d(TAG, "Adding request to waiting queue: " + id);
            // The first caller's own callback is not parked here; it travels with the Request the
            // caller queues.
            if (id != null && !id.isEmpty()) alreadyWorking.put(id, Util.now() + MIN_CACHE_TIME);
        }

        return alreadyDownloading;
    }

    /**
     * A non-null callback is added once (duplicates are ignored by contains). A null callback
     * means fire: every parked callback gets done(true) and the list is dropped.
     */
    private static synchronized void updateCallbackList(String id, InternetCallback callback) {
        List<InternetCallback> list = mapOfCallbacks.get(id);

        if (callback != null) {
            if (list == null) list = new ArrayList<InternetCallback>();
            if (!list.contains(callback)) {
                Log.d(TAG, "updateCallbackList Adding callback for: " + id );
                list.add(callback);
            }
            mapOfCallbacks.put(id, list);
        } else if (list != null) {
            //list contains callbacks we want to call back to
            try {
                // If a callback changes the list during this loop, the exception stops the loop,
                // so later callbacks are skipped, but the list is still removed below.
                for (InternetCallback cb : list) {
                    Log.d(TAG, "Calling back to: " + id);
                    if (cb != null) cb.done(true);
                }
            } catch (ConcurrentModificationException cme) {
                Log.e(TAG, "Problem getting callback from list: " + id + "  " + Util.getStackTrace(cme));
            }
            Log.d(TAG, "updateCallbackList Removing callback for: " + id);
            mapOfCallbacks.remove(id);
        }
    }

    /**
     * Removes item from the waiting request queue and calls back anyone waiting on it
     * @param id
     */
    public static void stopWaiting(String id) {
        // Only ids with an entry in alreadyWorking fire parked callbacks; for an unknown id, any
        // parked callbacks stay where they are.
        if (alreadyWorking.containsKey(id)) {
            Log.d(TAG, "Removing from waiting request queue: " + id);
            alreadyWorking.remove(id);
            updateCallbackList(id, null);
        } else {
            Log.d(TAG, "Not currently in waiting request queue: " + id);
        }
    }

    /**
     * Returns only the value and ignores the ExpiringString's expiry; null when the id was never
     * cached.
     */
    protected String getStringFromCache(String endptId) {
        ExpiringString expiringString = cachedStrings.get(endptId);
        return expiringString==null ? null : expiringString.value;
    }

    /**
     * Returns null on a miss, on a stored null or on an expired list. An empty list is still
     * returned as is. An expiry of 0 or below never counts as expired.
     */
    protected ExpiringList<String> getListFromCache(Endpoint endpt, boolean nullIfExpired) {
        String endptName = endpt.getId();
        ExpiringList data;

        if (cachedLists.containsKey(endptName)) {
            data = cachedLists.get(endptName);
            if (data != null) {
                // Example: expiry 5000 with now 6000 is expired and returns null; an expiry of -1
                // is returned however old it is.
                if (nullIfExpired && data.getExpiry() < Util.now() && data.getExpiry() > 0) {
                    data = null;
                    Log.d(TAG, "Cache list for " + endptName + "  expired: " + cachedLists.get(endptName).getExpiry());
                } else if (data.size() < 1) {
                    Log.d(TAG, "Cache list EMPTY for " + endptName);
                } else  Log.d(TAG, "Cache list hit for " + endptName);
            } else Log.d(TAG, "Cache list NOT FOUND for " + endptName);
        } else {
            data = null;
            Log.d(TAG, "Cache list miss for " + endptName);
        }

        return data;
    }

    /**
     * On a fresh, non-empty database hit, the list is also copied into memory. An expired list,
     * with an expiry above 1, is deleted from the database. An empty list is returned but not
     * cached.
     */
    protected ExpiringList<String> getListFromDB(Endpoint endpt, boolean nullIfExpired) {
        String endptName = endpt.getId();
        ExpiringList data = database.getList(endptName);
        if (data != null) Log.d(TAG, "DB list for " + endptName + " total: " +data.size());

        if (data != null) {
            if (data.size() > 0) {
                Log.d(TAG, "DB list contents for: " + endptName + "  expiry: "+data.getExpiry());
                if (nullIfExpired && data.getExpiry() < Util.now() && data.getExpiry() > 1) {
                    Log.d(TAG, "DB list expired for " + endptName);
                    data = null;
                    database.deleteDoc(endptName);
                } else if (data.size() < 1) {
                    data = null;
                    Log.d(TAG, "DB list EMPTY for " + endptName);
                } else {
                    Log.d(TAG, "Found db list map for "+endptName+"  # items: "+data.size());
                    cachedLists.put(endptName, data); // save to vm cache for future reference
                }
            } else {
                Log.d(TAG, "DB list empty for " + endptName);
            }
        } else {
            Log.d(TAG, "DB list miss for " + endptName);
        }

        return data;
    }

    /**
     * Looks up memory then the database through checkCacheAndDbStringMap and returns a new
     * MappedPairs copy, or null when neither store has an unexpired map.
     */
    protected MappedPairs getCacheStringMap(Endpoint endpt) {
        String endptId = endpt.getId();
        Map<String, String> map;
        Log.d(TAG, "Getting cache string map for: " + endptId);

        map = checkCacheAndDbStringMap(endptId);

        BaseApp.BuildMode buildMode = BaseApp.getInstance().getBuildMode();
        // Dumps map contents to the log only in DEBUG_FULL builds and only for the two listed map
        // endpoints.
        if ((buildMode == BaseApp.BuildMode.DEBUG_FULL && map != null) && (endpt.getId().equals(EndpointDefs.APP_DATA_MAP().getId())
                || endpt.getId().equals(EndpointDefs.CUSTOMER_DATA_MAP_V4().getId()))) {
            Log.d(TAG, "Contents for: " + endpt.getId());
            Util.logMapContents(TAG, map);
        }

        return convertToMappedPairs(map);
    }

    protected MappedPairs getMapFromCache(Endpoint endpt) {
        return convertToMappedPairs(getCacheStringMap(endpt));
    }

    private MappedPairs convertToMappedPairs(Map<String,String> stringMap) {
        MappedPairs mappedPairs;

        if (stringMap != null) {
            mappedPairs = new MappedPairs();
            mappedPairs.putAll(stringMap);
        } else {
            mappedPairs = null;
        }
        return mappedPairs;
    }

    /**
     * Reads only the database, skipping the memory map, but on a fresh hit it replaces the memory
     * entry. An expired document, with an expiry above 1, is deleted. Maps without EXPIRE_FLAG
     * never expire.
     */
    protected MappedPairs getMapFromDb(Endpoint endpt) {
        String endptId = endpt.getId();
        Map<String,String> data = convertToStringMap(database.getMap(endptId));

        if (data != null && !data.isEmpty()) {
            long expiry;
            if (data.containsKey(EXPIRE_FLAG)) {
                expiry = database.getLongValue(data.get(EXPIRE_FLAG));
            } else {
                expiry = 1;
            }
            Log.d(TAG, "DB string contents for: " + endptId + ", expiring at: " + expiry);

            if (data.containsKey(EXPIRE_FLAG) && expiry < Util.now() && expiry > 1) {
                Log.d(TAG, "DB string expired for " + endptId);
                data = null;
                database.deleteDoc(endptId);
            } else {
                cachedMaps.put(endptId, data); // save to vm cache for future reference
                data = cachedMaps.get(endptId);
            }
        } else {
            Log.d(TAG, "DB string map miss for " + endptId);
        }

        return convertToMappedPairs(data);
    }

    /**
     *
     * Checks the cache (both vm and physical) for the map. If the map isn't found
     * null is returned
     *
     * @param endptName
     * @return
     */
    private Map<String, String> checkCacheAndDbStringMap(String endptName) {
        // A memory hit that has expired is not removed; control falls through to the database,
        // whose fresh copy then overwrites the memory entry.
        Map<String, String> endpData;
        if (cachedMaps.containsKey(endptName)) {//memory cache
            Log.d(TAG, "Found cached key: " + endptName);
            endpData = cachedMaps.get(endptName);

            if (endpData != null) {
                Log.d(TAG, "Found cached map: " + endptName);
                convertToStringMap(endpData);

                long expiration;
                if (endpData.containsKey(EXPIRE_FLAG)) {
                    expiration = database.getLongValue(endpData.get(EXPIRE_FLAG));
                } else {
                    expiration = 1;
                }

                // The memory check treats any expiry above 0 as able to expire, while the database
                // check below uses above 1, so a stored expiry of exactly 1 expires only in
                // memory.
                if (endpData.containsKey(EXPIRE_FLAG) && expiration < Util.now() && expiration > 0) {
                    endpData = null;
                    Log.d(TAG, "Cache string map expired for " + endptName);
                } else {
                    Log.d(TAG, "Cache string map hit for " + endptName);
                    return endpData; // good to go, no need to use db
                }
            } else {
                Log.d(TAG, "Cache string map empty for " + endptName);
            }
        } else {
            Log.d(TAG, "Cache string map miss for " + endptName);
        }

        // Database values may be non-strings; they are turned into strings before the expiry is
        // parsed by getLongValue.
        endpData = convertToStringMap(database.getMap(endptName));
        if (endpData != null) Log.d(TAG, "DB map string for "+endptName + " size: " + endpData.size());

        if (endpData != null && !endpData.isEmpty()) {
            long expiry;
            if (endpData.containsKey(EXPIRE_FLAG)) {
                expiry = database.getLongValue(endpData.get(EXPIRE_FLAG));
            } else {
                expiry = 1;
            }
            Log.d(TAG, "DB string map contents for: " + endptName + ", expiring at: " + expiry);

            if (endpData.containsKey(EXPIRE_FLAG) && expiry < Util.now() && expiry > 1) {
                Log.d(TAG, "DB string map expired for " + endptName);
                endpData = null;
                database.deleteDoc(endptName);
            } else {
                cachedMaps.put(endptName, endpData); // save to vm cache for future reference
                endpData = cachedMaps.get(endptName);
            }
        } else {
            Log.d(TAG, "DB string map miss for " + endptName);
        }

        return endpData;
    }

    /**
     * Copies into a new HashMap with every value passed through String.valueOf, so a null value
     * becomes the text "null"; a null input yields null.
     */
    private Map<String,String> convertToStringMap(Map objectMap) {
        Map<String,String> map;

        if (objectMap == null) {
            map = null;
        } else {
            map = new HashMap<String, String>();
            Set<String> keys = objectMap.keySet();
            for (String key : keys) {
                map.put(key, String.valueOf(objectMap.get(key)));
            }
        }

        return map;
    }

    /**
     * run is called whether or not the request succeeded. Without an Activity it runs on whichever
     * thread calls done; with one it is posted to that Activity's UI thread.
     */
    public void getDataFromInternet(Endpoint ept, final Activity act, final Runnable run) {
        if (act == null) {
            getDataFromInternet(ept, new Callback() {
                @Override
                public void done(boolean successful) {
                    super.done(successful);
                    if (run != null) run.run();
                }
            });
        } else {
            getDataFromInternet(ept, new Callback() {
                @Override
                public void done(boolean successful) {
                    super.done(successful);
                    act.runOnUiThread(run);
                }
            });
        }
    }

    /**
     * adds request to queue for repeated callbacks on same endpoint
     *
     * @param ept
     * @param cb
     */
    public void getDataFromInternet(final Endpoint ept, InternetCallback cb) {
        // Binary endpoints bypass the waiting check here and follow their own path. A non-binary
        // id already inside its window only has cb parked, and no second Request is queued.
        if (ept.getEND_TAG() == EndpointDefs.endptTags.BINARY) {
            getBinaryDataFromInternet(ept, cb);
        } else if (waiting(ept.getId(), true, cb)) {
            // request is already being processed
        } else {
            InternetQueue.getQueue().addToQueue(new Request(ept, cb));
        }
    }

    /**
     * gets binary data from cache if exists, if not requests from Internet and calls back
     * @param ept
     * @param cb
     */
    public void getBinaryDataFromInternet(final Endpoint ept, final InternetCallback cb) {
        // Drawables are looked up in BinaryStore by URL, not by endpoint id.
        final String url = ept.getUrl();

        final ExpiringBinary<Drawable> binaryObject = BinaryStore.getStore().getDrawable(url);
        if (binaryObject != null) {
            // A stale drawable triggers a conditional request instead of a full download, unless a
            // request for this id is already in its waiting window, in which case cb is only
            // parked.
            if (binaryObject.getExpiry() < Util.now()) {
                // object expired - sending header to see if no change is needed or new object provided
                if (waiting(ept.getId(), true, cb)) {
                    // already getting source object, so don't queue now.
                } else {
                    // This assumes the stored expiry was set to 18 hours after the last fetch, and
                    // steps back by 64,800,000 ms to estimate that fetch time.
                    long lastExpiry = binaryObject.getExpiry() - (1000L * 60 * 60 * 18);
                    Log.d(TAG, "Checking for "+Internet.STATUS.NOT_MODIFIED.name()+" since "+lastExpiry + " on: " + url);
                    Endpoint checkEndpoint = EndpointDefs.BINARY(url);
                    // If-Modified-Since is given the estimated fetch time, lastExpiry.
                    // httpDateFormat uses the default locale and time zone, not the fixed
                    // GMT/English form HTTP dates use.
                    String lastFetchDate = httpDateFormat.format(new Date(lastExpiry));
                    checkEndpoint.addHeader("If-Modified-Since", lastFetchDate);
                    InternetQueue.getQueue().addToQueue(new Request(checkEndpoint, new Callback() {

                        @Override
                        public void done(boolean successful) {
                            super.done(successful);
                            // A response is treated as unchanged only when the callback's args
                            // carry the NOT_MODIFIED status name as a key; any other outcome
                            // leaves the stored object and its expiry as they were.
                            if (getArgs() != null && getArgs().containsKey(Internet.STATUS.NOT_MODIFIED.name())) {
                                Log.d(TAG, Internet.STATUS.NOT_MODIFIED.name() + " for: " + url);
                                // will reset timer and update drawable for those using the same ExpiringBinary
                                if (binaryObject.getDataDrawable() != null) {
                                    Log.d(TAG, "Using existing image for: " + url);
                                    // The extended expiry is set on the shared ExpiringBinary
                                    // object itself, so holders of that same object see the new
                                    // time.
                                    long newExpires = Util.now() + (1000L * 60 * 60 * 18);
                                    binaryObject.setExpiry(newExpires); // extend expiry time
                                    storeBinaryToCache(binaryObject);
                                } else {
                                    Log.d(TAG, "No image for: " + url);
                                }
                            } else {
                                Log.d(TAG, "NOT "+Internet.STATUS.NOT_MODIFIED.name()+" for: " + url);
                            }

                            // cb is told true after the check whatever its outcome, including a
                            // failed request.
                            if (cb != null) cb.done(true);
                        }
                        @Override
                        public Bundle getArgs() {
                            return super.getArgs();
                        }
                    }));
                }

            } else {
                // A fresh drawable is copied into the memory cache (subject to the size rules)
                // before calling back.
                Log.d(TAG, "calling back with image: " + binaryObject.getId());
                storeBinaryToCache(binaryObject);
                if (cb != null) cb.done(true);
            }
        } else {
            // A drawable missing from BinaryStore is always queued as a full request, with no
            // duplicate check through waiting.
            InternetQueue.getQueue().addToQueue(new Request(ept, cb));
        }
    }

    /**
     * Stores ExpiringBinary if it meets size requirements
     * @param binary
     */
    private void storeBinaryToCache(ExpiringBinary binary) {
        // store to vm if fits size params and minimum hit rate reached
        if (binary.getDataSize() < MAX_BINARY_SIZE && binary.getHitCount() >= MIN_HIT_COUNT) {
            Log.d(TAG, "Cached objects: " + cachedObjects.size());
            // size() counts entries, at most 50 here, so this skip applies only when
            // getMaxVmMemory() * 2 is below 50 and the id contains that host string.
            if (binary.getId().contains("media.tumblr.com") && cachedObjects.size() > BaseApp.getInstance().getMaxVmMemory() * 2) { // don't cache art data if so much there
                Log.d(TAG, "NOT storing to cache: " + binary.getId());
            } else {
                cachedObjects.put(binary.getId(), binary);
                Log.d(TAG, "Saved binary to cache: " + binary.getId());
            }
        }
    }

    /**
     * returns VMcache Drawable null if not available synchronous
     * @param url
     * @return
     */
    protected Drawable getDrawableStream(String url) {
        // Returns a drawable only from the memory cache and never starts a request. It returns
        // null for a null URL, while a binary request for the URL is in its waiting window, on a
        // miss, or when the entry has expired.
        Drawable data = null;

        // Passing false and null only queries the window; it neither opens one nor parks a
        // callback.
        if (url != null && !waiting(EndpointDefs.BINARY(url).getId(), false, null)) {
            // we are not waiting to write this object to disk
            ExpiringBinary binaryObject = null;
            if (cachedObjects.get(url) != null) {
                binaryObject = cachedObjects.get(url);
            }

            if (binaryObject != null) {
                // Expired entries are left in the cache so a later refresh can replace them, but
                // they are not handed out here.
                if (binaryObject.getExpiry() > Util.now()) {
                    data = binaryObject.getDataDrawable();
                } else {
                    Log.d(TAG, "Expired from cache: " + url);
                    // don't delete cache - keeps facade up until new data is loaded to cache - so cache object still available on screen
                }
            } else {
                Log.d(TAG, "Cache miss for object: " + url);
            }
        }

        return data;
    }

    /**
     * Removes the drawable from memory by URL and deletes the database document with the URL as
     * its id.
     */
    protected void forgetDrawable(String url) {
        cachedObjects.remove(url);
        database.deleteDoc(url);
    }
}
