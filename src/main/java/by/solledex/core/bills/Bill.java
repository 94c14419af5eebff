/*
 * Read-only bill entry, created only through its nested Mapper from JSON. The fields are read from
 * the nested "customerCcOffer" object. Missing keys fall back to the optString and optLong
 * defaults instead of throwing.
 */
package by.solledex.core.bills;

import by.solledex.core.datastore.JsonMappable;

import org.json.JSONException;
import org.json.JSONObject;

public final class Bill {

    private String cardName;
    private String description;
    private String imageUrl;
    /**
     * Epoch milliseconds, as BillsWidgetFrag wraps the value in a java.util.Date.
     */
    private long date;

    private Bill() {

    }

    public String getCardName() {
        return cardName;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getDate() {
        return date;
    }

    static class Mapper implements JsonMappable<Bill> {
        @Override
        public Bill fromJson(JSONObject object) throws JSONException {
            Bill bill = new Bill();
            // The outer object is replaced by its "customerCcOffer" child, so every field below is
            // read from that child.
            object = object.optJSONObject("customerCcOffer");
            bill.cardName = object.optString("cardName");
            bill.description = object.optString("description");
            bill.imageUrl = object.optString("imageLink");
            bill.date = object.optLong("date");
            return bill;
        }

        @Override
        public JSONObject toJson(Bill object) throws JSONException {
            throw new UnsupportedOperationException();
        }
    }
}
