/*
 * Holds one category parsed from JSON. Only the nested Mapper sets its fields, reading an id, a
 * name and a display flag; the class itself offers read-only getters.
 */
package by.solledex.core.spendmonitor.transactions.edit.category;

import by.solledex.core.datastore.JsonMappable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model representing a category that a transaction can be filed under.
 */
public class TransactionCategory {
    private int id;
    private String name;
    private boolean displayed;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isDisplayed() {
        return displayed;
    }

    public static class Mapper implements JsonMappable<TransactionCategory> {

        @Override
        public TransactionCategory fromJson(JSONObject jsonObject) throws JSONException {
            TransactionCategory category = new TransactionCategory();
            // optInt gives 0 for a missing key, so a category with no id gets 0.
            category.id = jsonObject.optInt("transactionCategoryId");
            category.name = jsonObject.optString("name");
            // Only a display value of exactly 1 counts as displayed; any other value, or a missing
            // key, hides the category from the picker.
            category.displayed = jsonObject.optInt("display") == 1;
            return category;
        }

        @Override
        public JSONObject toJson(TransactionCategory object) throws JSONException {
            // Categories are only read from JSON; turning one back into JSON throws.
            throw new UnsupportedOperationException();
        }
    }
}
