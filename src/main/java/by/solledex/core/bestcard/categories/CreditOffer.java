/*
 * Holds one card offer's name, image link and the whole JSON object it was built from. fromJson
 * reads the name from "cardName" and the image from "imageLink" and keeps the source object as
 * well. As a Parcelable it writes three strings in a fixed order (name, image URL, JSON text), and
 * the Parcel constructor reads them back in that same order.
 */
package by.solledex.core.bestcard.categories;

import android.os.Parcel;
import android.os.Parcelable;

import by.solledex.core.other.Log;
import by.solledex.core.other.Util;

import org.json.JSONException;
import org.json.JSONObject;

public final class CreditOffer implements Parcelable{

    private static final String TAG = CreditOffer.class.getSimpleName();

    private final String name;
    private final String imageUrl;
    /**
     * Not final because the Parcel constructor assigns it inside a try block; when the stored text
     * fails to parse, the field is left null.
     */
    private JSONObject rawJson;

    public CreditOffer(String name, String imageUrl, JSONObject jsonObject) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.rawJson = jsonObject;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so the two methods must change
     * together.
     */
    protected CreditOffer(Parcel in) {
        name = in.readString();
        imageUrl = in.readString();
        try {
            rawJson = new JSONObject(in.readString());
        } catch (JSONException e) {
            Log.e(TAG, Util.getStackTrace(e));
        }
    }


    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public JSONObject getRawJson() {
        return rawJson;
    }

    public static CreditOffer fromJson(JSONObject jsonObject) throws JSONException {

        // optString does not throw on a missing key; it returns a default instead, so this method
        // builds an offer even from a sparse object.
        String cardName = jsonObject.optString("cardName");
        String imageUrl = jsonObject.optString("imageLink");
        return new CreditOffer(cardName, imageUrl, jsonObject);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CreditOffer> CREATOR = new Creator<CreditOffer>() {
        @Override
        public CreditOffer createFromParcel(Parcel in) {
            return new CreditOffer(in);
        }

        @Override
        public CreditOffer[] newArray(int size) {
            return new CreditOffer[size];
        }
    };

    /**
     * Field order here must match the reads in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(imageUrl);
        parcel.writeString(rawJson.toString());
    }
}
