/*
 * Groups one category's name with its ranked credit offers and keeps the JSON object they were
 * parsed from. fromJson reads "name" and the "customerCcRank" array, skipping null entries. Parcel
 * order is name, offer list, then the raw JSON as a string, which is parsed again on read.
 */
package by.solledex.core.bestcard.categories;

import android.os.Parcel;
import android.os.Parcelable;

import by.solledex.core.other.Log;
import by.solledex.core.other.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CategoryCreditOffers implements Parcelable {

    private static final String TAG = CategoryCreditOffers.class.getSimpleName();

    private String name;
    /**
     * Initialised here so the parcel constructor can readList into it; the public constructor
     * replaces it with the caller's list.
     */
    private List<CreditOffer> creditOffers = new ArrayList<>();
    private JSONObject rawJson;

    // Constructor
    protected CategoryCreditOffers(Parcel in) {
        name = in.readString();
        in.readList(creditOffers, CreditOffer.class.getClassLoader());

        // If the stored string fails to parse, the error is logged and rawJson stays null.
        try {
            rawJson = new JSONObject(in.readString());
        } catch (JSONException e) {
            Log.e(TAG, Util.getStackTrace(e));
        }
    }

    public CategoryCreditOffers(String resName, List<CreditOffer> resCreditOffers, JSONObject json) {
        name = resName;
        creditOffers = resCreditOffers;
        rawJson = json;
    }

    // Getters
    public String getName() { return name; }

    public List<CreditOffer> getCreditOffers() { return creditOffers; }

    public JSONObject getRawJson() { return rawJson; }

    /* -- Parcelable interface -- */
    public static final Creator<CategoryCreditOffers> CREATOR = new Creator<CategoryCreditOffers>() {
        @Override
        public CategoryCreditOffers createFromParcel(Parcel in) {
            return new CategoryCreditOffers(in);
        }

        @Override
        public CategoryCreditOffers[] newArray(int size) {
            return new CategoryCreditOffers[size];
        }
    };

    public static CategoryCreditOffers fromJson(JSONObject jsonObject) throws JSONException {
        String name = jsonObject.getString("name");
        List<CreditOffer> creditOffers = new ArrayList<>();
        JSONArray creditCardArray = jsonObject.getJSONArray("customerCcRank");
        for (int i=0; i<creditCardArray.length(); i++) {
            // JSON nulls are skipped, so [a, null, b] yields two offers and the list can be
            // shorter than the array.
            if (!creditCardArray.isNull(i))
                creditOffers.add(CreditOffer.fromJson(creditCardArray.getJSONObject(i)));
        }

        return new CategoryCreditOffers(name, creditOffers, jsonObject);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeList(creditOffers);
        // rawJson must be non-null here, since toString is called on it directly.
        parcel.writeString(rawJson.toString());
    }
}
