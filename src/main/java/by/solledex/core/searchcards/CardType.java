package by.solledex.core.searchcards;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A card feature ("card type") from a card's "card_types", shown as an icon with a name.
 */
public class CardType implements Parcelable {

    /**
     * Package-private so fromJson sets them directly; there are no setters.
     */
    String id;

    String name;

    String imageUrl;

    /**
     * Fields are read in exactly the order writeToParcel writes them.
     */
    protected CardType(Parcel in) {
        id = in.readString();
        name = in.readString();
        imageUrl = in.readString();
    }

    /**
     * Leaves every field null, whereas fromJson gives "" for missing keys.
     */
    public CardType() {}

    public static final Creator<CardType> CREATOR = new Creator<CardType>() {
        @Override
        public CardType createFromParcel(Parcel in) {
            return new CardType(in);
        }

        @Override
        public CardType[] newArray(int size) {
            return new CardType[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString takes null, so a CardType from the public constructor parcels and restores
        // with null fields.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(imageUrl);
    }

    /**
     * Missing keys give empty strings; a JSON null id gives the string "null".
     */
    public static CardType fromJson(JSONObject cardTypeObject) {
        CardType cardType = new CardType();
        cardType.id = cardTypeObject.optString("id");
        cardType.name = cardTypeObject.optString("name");
        // The JSON key is "image_url", not the field's name.
        cardType.imageUrl = cardTypeObject.optString("image_url");
        return cardType;
    }
}
