/*
 * Describes a card network with an id, a name and an image URL, which can be parceled between
 * components and mapped to and from JSON. Instances sort by a fixed display order looked up from
 * the network id, not by id or name.
 */
package by.solledex.core.searchnetworks;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.SparseIntArray;

import by.solledex.core.datastore.JsonMappable;

import org.json.JSONException;
import org.json.JSONObject;

public class CardNetwork implements Parcelable, Comparable<CardNetwork> {

    private int id;
    private String network;
    private String imageUrl;


    public CardNetwork(int id, String name, String imageUrl) {
        this.id = id;
        this.network = name;
        this.imageUrl = imageUrl;
    }

    /**
     * Reads in the same order writeToParcel writes: id, then name, then image URL.
     */
    public CardNetwork(Parcel in) {
        id = in.readInt();
        network = in.readString();
        imageUrl = in.readString();
    }


    public int getCcNetworkId() {
        return id;
    }

    public String getName() {
        return network;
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
        dest.writeInt(id);
        dest.writeString(network);
        dest.writeString(imageUrl);
    }

    public static final Creator<CardNetwork> CREATOR = new Creator<CardNetwork>() {
        @Override
        public CardNetwork createFromParcel(Parcel in) {
            return new CardNetwork(in);
        }

        @Override
        public CardNetwork[] newArray(int size) {
            return new CardNetwork[size];
        }
    };

    // Display order of networks, keyed by network id
    private static final SparseIntArray NETWORK_ORDER = new SparseIntArray();

    static {
        NETWORK_ORDER.append(1, 2);
        NETWORK_ORDER.append(2, 3);
        NETWORK_ORDER.append(3, 1);
        NETWORK_ORDER.append(4, 0);
        NETWORK_ORDER.append(5, 4);
    }


    @Override
    public int compareTo(@NonNull CardNetwork cardNetwork){
        // SparseIntArray.get returns 0 for a key it does not hold, so an unknown id ranks the same
        // as id 4, which comes first. For example, id 3 against id 1 gives 1 - 2 = -1, which
        // places id 3 first. The full order is ids 4, 3, 1, 2, 5.
        return NETWORK_ORDER.get(this.id) - NETWORK_ORDER.get(cardNetwork.id);
    }

    public static class Mapper implements JsonMappable<CardNetwork> {

        @Override
        public CardNetwork fromJson(JSONObject jsonObject) throws JSONException {
            // optString returns an empty string for a missing key, so an object without a network
            // key takes the fallback below.
            int ccNetworkId = jsonObject.optInt("ccNetworkId");
            String network = jsonObject.optString("network");
            String imageUrl = jsonObject.optString("imageUrl");

            // Fall back to the alternate key names
            if (network == null || network.isEmpty()) {
                // All three values are read again from the alternate keys, so an object that mixes
                // key styles keeps only the alternate ones.
                ccNetworkId = jsonObject.optInt("id");
                network = jsonObject.optString("name");
                imageUrl = jsonObject.optString("image_url");
            }
            return new CardNetwork(ccNetworkId, network, imageUrl);
        }

        @Override
        public JSONObject toJson(CardNetwork cardNetwork) throws JSONException {
            // Always writes the first key style, so output fed back to fromJson takes the primary
            // branch.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ccNetworkId", cardNetwork.getCcNetworkId());
            jsonObject.put("network", cardNetwork.getName());
            jsonObject.put("imageUrl", cardNetwork.getImageUrl());
            return jsonObject;
        }
    }

}
