/*
 * Holds a card network's numeric id, read from JSON, plus constants for the ids that callers
 * compare against getId().
 */
package by.solledex.core.cards;

import by.solledex.core.datastore.JsonMappable;

import org.json.JSONException;
import org.json.JSONObject;

public class Network {

    public static final int AMEX = 1;

    public static final int DISCOVER = 2;

    public static final int MASTERCARD = 3;

    public static final int VISA = 4;

    public static final int JCB = 5;

    private int id;

    public int getId() {
        return id;
    }

    public static class Mapper implements JsonMappable<Network> {
        @Override
        public Network fromJson(JSONObject jsonObject) throws JSONException {
            Network network = new Network();
            // optInt gives 0 when "id" is missing or not numeric, so such networks match none of
            // the constants 1 to 5.
            network.id = jsonObject.optInt("id");
            return network;
        }

        @Override
        public JSONObject toJson(Network object) throws JSONException {
            throw new UnsupportedOperationException();
        }
    }
}
