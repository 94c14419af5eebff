/*
 * Describes one card's ranking for a venue, merchant or category: rank, network id, name, image,
 * reward text, an optional foreign surcharge and a network image URL. Mapper.fromJson builds a
 * card from JSON, requires every field except the surcharge, and keeps the source object. Cards
 * compare by rank, so sorting a list puts the lowest rank number first. networkImageUrl is not in
 * the JSON; RankedCardModel.getNetworkCardImages sets it afterwards. The Parcelable methods carry
 * every field except the kept JSON.
 */
package by.solledex.core.bestcard.nearby;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import by.solledex.core.datastore.JsonMappable;

import org.json.JSONException;
import org.json.JSONObject;

public class RankedCard implements Comparable<RankedCard>, Parcelable {

    private int rank;

    private int networkId;

    private String cardName;

    private String imageUrl;

    private String rewardDescription;

    private String foreignTransactionSurcharge;

    //this gets filled in after an internet retrieval
    private String networkImageUrl;

    //json object containing necessary info
    private JSONObject jsonObject;

    /**
     * Used only by Mapper, which sets the fields directly.
     */
    private RankedCard() {
    }

    /**
     * Reads in the same order writeToParcel writes; jsonObject is not parcelled, so getJsonObject
     * returns null on a copy rebuilt from a parcel.
     */
    protected RankedCard(Parcel in) {
        this.rank = in.readInt();
        this.networkId = in.readInt();
        this.cardName = in.readString();
        this.imageUrl = in.readString();
        this.rewardDescription = in.readString();
        this.foreignTransactionSurcharge = in.readString();
        this.networkImageUrl = in.readString();
    }

    public int getRank() {
        return rank;
    }

    public int getNetworkId() {
        return networkId;
    }

    public String getCardName() {
        return cardName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getRewardDescription() {
        return rewardDescription;
    }

    public String getForeignTransactionSurcharge() {
        return foreignTransactionSurcharge;
    }

    public String getNetworkImageUrl() {
        return networkImageUrl;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setNetworkImageUrl(String networkImageUrl) {
        this.networkImageUrl = networkImageUrl;
    }

    @Override
    public int compareTo(@NonNull RankedCard rankedCard) {
        // Ascending by rank: comparing rank 1 with rank 3 gives -2, so the rank-1 card sorts
        // first.
        return this.rank - rankedCard.rank;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * networkImageUrl is included, so an image URL filled in after the network lookup survives
     * being passed through a parcel.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(rank);
        parcel.writeInt(networkId);
        parcel.writeString(cardName);
        parcel.writeString(imageUrl);
        parcel.writeString(rewardDescription);
        parcel.writeString(foreignTransactionSurcharge);
        parcel.writeString(networkImageUrl);
    }

    public static final Creator<RankedCard> CREATOR = new Creator<RankedCard>() {
        @Override
        public RankedCard createFromParcel(Parcel in) {
            return new RankedCard(in);
        }

        @Override
        public RankedCard[] newArray(int size) {
            return new RankedCard[size];
        }
    };

    public static class Mapper implements JsonMappable<RankedCard> {

        @Override
        public RankedCard fromJson(JSONObject jsonObject) throws JSONException {
            RankedCard rankedCard = new RankedCard();
            // getInt and getString throw JSONException on missing keys, so these five fields are
            // required and a card without one fails to map.
            rankedCard.rank = jsonObject.getInt("recipeRank");
            rankedCard.networkId = jsonObject.getInt("networkId");
            rankedCard.cardName = jsonObject.getString("cardName");
            rankedCard.imageUrl = jsonObject.getString("imageLink");
            rankedCard.rewardDescription = jsonObject.getString("matchingRewardDescription");
            // The surcharge stays null when the key is absent or null.
            if (!jsonObject.isNull("foreignTxnSurcharge")) {
                rankedCard.foreignTransactionSurcharge = jsonObject.getString("foreignTxnSurcharge");
            }
            // The whole source object is kept for getJsonObject.
            rankedCard.jsonObject = jsonObject;
            return rankedCard;
        }

        @Override
        public JSONObject toJson(RankedCard object) throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("recipeRank", object.rank);
            jsonObject.put("networkId", object.networkId);
            jsonObject.put("cardName", object.cardName);
            jsonObject.put("imageLink", object.imageUrl);
            jsonObject.put("matchingRewardDescription", object.rewardDescription);
            // putOpt skips a null surcharge, leaving the key absent, which fromJson reads back as
            // null; networkImageUrl is not written.
            jsonObject.putOpt("foreignTxnSurcharge", object.foreignTransactionSurcharge);
            return jsonObject;
        }
    }
}
