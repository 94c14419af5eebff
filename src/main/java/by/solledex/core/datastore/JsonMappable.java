package by.solledex.core.datastore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classes that can read and write themselves to JSON
 */
public interface JsonMappable<T> {

	/**
	 * Parses into a T. Whether a new instance is returned or the receiver is filled is up to the
	 * implementation.
	 */
	public T fromJson(JSONObject json) throws JSONException;
	public JSONObject toJson(T object) throws JSONException;
}
