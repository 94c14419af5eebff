/*
 * Merchant is filled either by Mapper.fromJson from server JSON or by the Parcel constructor
 * through CREATOR. writeToParcel writes the four fields back in the same order. The ranked cards
 * come only from the "customerCcRank" array and travel through parcels. Mapper.toJson writes just
 * id, name and imageUrl, so its output carries no ranked cards.
 */
package by.solledex.core.bestcard.online;

import android.os.Parcel;
import android.os.Parcelable;

import by.solledex.core.bestcard.nearby.RankedCard;
import by.solledex.core.datastore.JsonMappable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An online merchant with the user's cards ranked for it; the online twin of NearbyVenue. Built
 * from JSON by Mapper or restored from a Parcel.
 */
public final class Merchant implements Parcelable {

    private String id;

    private String name;

    private String imageUrl;

    /**
     * Set up empty here so that the Parcel constructor and fromJson both append to an existing
     * list. getRankedCards returns this same list, so callers that change it change the merchant.
     */
    private List<RankedCard> rankedCards = new ArrayList<>();

    /**
     * One mapper instance is shared by every merchant, for each entry of the "customerCcRank"
     * array.
     */
    private static final RankedCard.Mapper RANKED_CARD_MAPPER = new RankedCard.Mapper();

    private Merchant() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them.
     */
    protected Merchant(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.imageUrl = in.readString();
        // readList appends into the existing list. The RankedCard class loader lets the parcelled
        // entries be rebuilt as RankedCard objects.
        in.readList(rankedCards, RankedCard.class.getClassLoader());
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<RankedCard> getRankedCards() {
        return rankedCards;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(imageUrl);
        // The order id, name, imageUrl, then the list must match the Parcel constructor; a change
        // on one side shifts every later field on the other.
        parcel.writeList(rankedCards);
    }

    public static final Parcelable.Creator<Merchant> CREATOR = new Parcelable.Creator<Merchant>() {
        @Override
        public Merchant createFromParcel(Parcel in) {
            return new Merchant(in);
        }

        @Override
        public Merchant[] newArray(int size) {
            return new Merchant[size];
        }
    };

    public static class Mapper implements JsonMappable<Merchant> {

        @Override
        public Merchant fromJson(JSONObject jsonObject) throws JSONException {
            Merchant merchant = new Merchant();
            // getString throws JSONException when "id" is missing, so the whole merchant fails.
            // name and imageUrl use optString and become "" instead.
            merchant.id = jsonObject.getString("id");
            merchant.name = jsonObject.optString("name");
            merchant.imageUrl = jsonObject.optString("imageUrl");

            // A merchant without ranks keeps an empty list.
            JSONArray rankedCardsArray = jsonObject.optJSONArray("customerCcRank");
            if (rankedCardsArray != null) {
                for (int i = 0; i < rankedCardsArray.length(); i++) {
                    // getJSONObject throws if an entry is not an object, and that aborts the whole
                    // merchant, not just that card.
                    merchant.rankedCards.add(RANKED_CARD_MAPPER.fromJson(rankedCardsArray.getJSONObject(i)));
                }
            }
            return merchant;
        }

        @Override
        public JSONObject toJson(Merchant object) throws JSONException {
            JSONObject jsonObject = new JSONObject();
            // With the platform's org.json, putting a null value removes the key, so null fields
            // are simply absent from the output.
            jsonObject.put("id", object.getId());
            jsonObject.put("name", object.getName());
            jsonObject.put("imageUrl", object.getImageUrl());
            return jsonObject;
        }
    }
}
