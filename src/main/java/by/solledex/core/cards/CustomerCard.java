/*
 * Read-only model holding the card id of a customer's card, built from JSON by its nested mapper;
 * converting back to JSON throws.
 */
package by.solledex.core.cards;

import by.solledex.core.datastore.JsonMappable;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerCard {

    private String cardId;

    public String getCardId() {
        return cardId;
    }

    public static class Mapper implements JsonMappable<CustomerCard> {
        @Override
        public CustomerCard fromJson(JSONObject jsonObject) throws JSONException {
            CustomerCard customerCard = new CustomerCard();
            // optString yields an empty string rather than null when "card_id" is missing.
            customerCard.cardId = jsonObject.optString("card_id");
            return customerCard;
        }

        @Override
        public JSONObject toJson(CustomerCard object) throws JSONException {
            throw new UnsupportedOperationException();
        }
    }
}
