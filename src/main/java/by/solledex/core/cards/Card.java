package by.solledex.core.cards;

import by.solledex.core.datastore.JsonMappable;

import org.json.JSONException;
import org.json.JSONObject;

public class Card {

    private static final Network.Mapper NETWORK_MAPPER = new Network.Mapper();

    private Network network;

    public Network getNetwork() {
        return network;
    }

    public static class Mapper implements JsonMappable<Card> {
        @Override
        public Card fromJson(JSONObject jsonObject) throws JSONException {
            Card card = new Card();
            // optJSONObject returns null when "network" is absent or not an object; the Network
            // mapper then reads an empty object, giving id 0, which matches no network.
            JSONObject network = jsonObject.optJSONObject("network");
            card.network = NETWORK_MAPPER.fromJson(network != null ? network : new JSONObject());
            return card;
        }

        @Override
        public JSONObject toJson(Card object) throws JSONException {
            // Cards are only read from JSON; serialising one back always throws.
            throw new UnsupportedOperationException();
        }
    }
}
