package by.solledex.core.internet;

import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.ExpiringList;
import by.solledex.core.datastore.JsonMappable;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.other.Log;
import by.solledex.core.other.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use this to retrieve data from the API. It will use the cache, if possible, rather than just
 * going out to the internet.
 */
public final class DataResolver {
	/**
	 * Callback for when the data has successfully been retrieved.
	 * @param <T> The expected type of data from the API call.
	 */
	public interface DataCallback<T> {
		void onComplete(T data);
	}

	/**
	 * Callback for when something went wrong while retrieving the data.
	 */
	public interface FailureCallback {
		void onFailure();
	}

	private static final String TAG = DataResolver.class.getSimpleName();
	/**
	 * Every lookup, and every retry after a network fetch, runs on this shared pool. It grows as
	 * needed: callbacks that wait for lookups of their own (bank card images, card utilization)
	 * would otherwise hold every thread while the lookups they wait for sit in its queue.
	 */
	private static Executor threadPool = Executors.newCachedThreadPool();
	/**
	 * Identity mapper for callers that want raw JSONObjects. Only reading is supported.
	 */
	private static final JsonMappable<JSONObject> JSON_MAPPER = new JsonMappable<JSONObject>() {
		@Override public JSONObject fromJson(JSONObject json) throws JSONException {
			return json;
		}

		@Override public JSONObject toJson(JSONObject data) throws JSONException {
			throw new UnsupportedOperationException();
		}
	};

	private DataResolver() {}

	/**
	 * Retrieve a list from the internet or cache. Items in the list should be JSONObject
	 * representations of API data.
	 * @param endpoint The API endpoint from which to retrieve data.
	 * @param callback Called on completion and passed the resulting data.
	 */
	public static void getListData(Endpoint endpoint, DataCallback<List<JSONObject>> callback) {
		getListData(endpoint, callback, null, JSON_MAPPER);
	}

	/**
	 * Retrieve a list from the internet or cache. Items in the list should be JSONObject
	 * representations of API data.
	 * @param endpoint The API endpoint from which to retrieve data.
	 * @param callback Called on completion and passed the resulting data.
	 * @param failureCallback Called on failure to obtain the data.
	 */
	public static void getListData(Endpoint endpoint, DataCallback<List<JSONObject>> callback,
	                               FailureCallback failureCallback) {
		getListData(endpoint, callback, failureCallback, JSON_MAPPER);
	}

	/**
	 * Retrieve a list from the internet or cache. Items in the list should be JSON representations
	 * of API data.
	 * @param endpoint The API endpoint from which to retrieve data.
	 * @param callback Called on completion and passed the resulting data.
	 * @param mapper Implementation used to convert {@link JSONObject JSONObjects} in the API
	 *               response to objects.
	 * @param <T> The type to map the JSON to.
	 */
	public static <T> void getListData(Endpoint endpoint, DataCallback<List<T>> callback,
	                                   JsonMappable<T> mapper) {
		getListData(endpoint, callback, null, mapper);
	}

	/**
	 * Retrieve a list from the internet or cache. Items in the list should be JSON representations
	 * of API data.
	 * @param endpoint The API endpoint from which to retrieve data.
	 * @param callback Called on completion and passed the resulting data.
	 * @param failureCallback Called on failure to obtain the data.
	 * @param mapper Implementation used to convert {@link JSONObject JSONObjects} in the API
	 *               response to objects.
	 * @param <T> The type to map the JSON to.
	 */
	public static <T> void getListData(final Endpoint endpoint, final DataCallback<List<T>> callback,
	                                   final FailureCallback failureCallback,
	                                   final JsonMappable<T> mapper) {
		// The callback runs on a pool thread, not the main thread, so callers must switch threads
		// before touching views.
		threadPool.execute(new Runnable() {
			@Override public void run() {
				WallabyApi api = WallabyApi.getApi();
				ExpiringList<JSONObject> jsonObjects = api.getListFromCache(endpoint);
				// A null cache result means no cached list, so the data is fetched from the
				// network and the cache is read again.
				if (jsonObjects != null) {
					List<T> data = new ArrayList<>(jsonObjects.size());
					for (int i = 0; i < jsonObjects.size(); i++) {
						try {
							// Each item is rebuilt from its string form, so the mapper gets a new
							// object and not the cached one.
							JSONObject jsonObject = new JSONObject(String.valueOf(jsonObjects.get(i)));
							T mappedObject = mapper.fromJson(jsonObject);
							data.add(mappedObject);
						} catch (JSONException e) {
							Log.e(TAG, Util.getStackTrace(e));
						}
					}
					callback.onComplete(data);
				} else {
					// With a failure callback, the network result is checked, and a failed fetch
					// reports failure instead of retrying.
					if (failureCallback != null) {
						api.getArgsFromInternet(endpoint, new Callback() {
							@Override public void done(boolean success) {
								if (success) {
									// After a successful fetch the whole lookup runs again, so the
									// data is always delivered from the cache.
									getListData(endpoint, callback, failureCallback, mapper);
								} else {
									failureCallback.onFailure();
								}
							}
						});
					} else {
						// Without a failure callback, the cache is read again after the fetch
						// whatever its outcome. If the cache stays empty this repeats with no
						// limit, and the callback is never called with data.
						api.getFromInternet(endpoint, new Runnable() {
							@Override public void run() {
								getListData(endpoint, callback, null, mapper);
							}
						});
					}
				}
			}
		});
	}
}
