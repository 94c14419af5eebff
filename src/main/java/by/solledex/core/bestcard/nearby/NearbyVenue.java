/*
 * Holds one venue returned by the server: its id, name, optional address, coordinates, the cards
 * ranked for it, and its category id and image URL. Mapper.fromJson builds a venue from the
 * server's nested JSON and passes each entry of the ranked-card array to RankedCard.Mapper. The
 * Parcelable methods let a venue be passed between Android components, and they write and read the
 * fields in one fixed order. Mapper.toJson writes a smaller flat shape instead: location becomes a
 * single string, and ranked cards and category id are left out.
 */
package by.solledex.core.bestcard.nearby;

import android.os.Parcel;
import android.os.Parcelable;

import by.solledex.core.datastore.JsonMappable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NearbyVenue implements Parcelable {

    private String id;

    private String name;

    private String address;

    private LatLng location;

    /**
     * Created here because both the JSON mapper and the parcel constructor add to this list rather
     * than replacing it.
     */
    private List<RankedCard> rankedCards = new ArrayList<>();

    private int categoryId;

    private String categoryImageUrl;

    private static final RankedCard.Mapper RANKED_CARD_MAPPER = new RankedCard.Mapper();

    /**
     * Used only by Mapper, which sets the fields directly.
     */
    private NearbyVenue() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, so changing one method
     * without the other misreads every field after the change.
     */
    protected NearbyVenue(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.address = in.readString();
        this.location = in.readParcelable(LatLng.class.getClassLoader());
        // readList appends to the empty list created at the field and rebuilds each entry through
        // RankedCard's CREATOR.
        in.readList(rankedCards, RankedCard.class.getClassLoader());
        this.categoryId = in.readInt();
        this.categoryImageUrl = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLocation() {
        return location;
    }

    public List<RankedCard> getRankedCards() {
        return rankedCards;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryImageUrl() {
        return categoryImageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(address);
        parcel.writeParcelable(location, i);
        parcel.writeList(rankedCards);
        parcel.writeInt(categoryId);
        parcel.writeString(categoryImageUrl);
    }

    /**
     * Android uses this CREATOR to rebuild venues from a parcel; the array factory supports
     * parcelled arrays.
     */
    public static final Parcelable.Creator<NearbyVenue> CREATOR = new Parcelable.Creator<NearbyVenue>() {
        @Override
        public NearbyVenue createFromParcel(Parcel in) {
            return new NearbyVenue(in);
        }

        @Override
        public NearbyVenue[] newArray(int size) {
            return new NearbyVenue[size];
        }
    };

    public static class Mapper implements JsonMappable<NearbyVenue> {

        @Override
        public NearbyVenue fromJson(JSONObject jsonObject) throws JSONException {
            NearbyVenue venue = new NearbyVenue();
            // optString does not throw on a missing key, so id and name are never a reason for the
            // parse to fail.
            venue.id = jsonObject.optString("id");
            venue.name = jsonObject.optString("name");

            // getJSONObject throws JSONException when "location" is missing, so the whole venue
            // fails to parse without it.
            JSONObject locationObject = jsonObject.getJSONObject("location");
            // isNull is true for both an absent key and a JSON null, and in either case address
            // stays null.
            if (!locationObject.isNull("address")) {
                venue.address = locationObject.optString("address");
            }
            // A missing lat or lng gives NaN from optDouble instead of an exception, and that NaN
            // is passed into LatLng.
            double lat = locationObject.optDouble("lat");
            double lng = locationObject.optDouble("lng");
            venue.location = new LatLng(lat, lng);

            //parse ranked cards
            JSONArray rankedCardsArray = jsonObject.getJSONArray("customerCcRank");
            // The "customerCcRank" array is required, and each element must be an object; a
            // JSONException from any one card aborts the whole venue.
            for (int i = 0; i < rankedCardsArray.length(); i++) {
                JSONObject rankedCard = rankedCardsArray.getJSONObject(i);
                venue.rankedCards.add(RANKED_CARD_MAPPER.fromJson(rankedCard));
            }

            // optInt gives 0 when the category id is absent.
            venue.categoryId = jsonObject.optInt("transactionCategoryId");
            if (!jsonObject.isNull("transactionCategory")) {
                venue.categoryImageUrl = jsonObject.optJSONObject("transactionCategory").optString("imageUrl");
            }

            return venue;
        }

        @Override
        public JSONObject toJson(NearbyVenue object) throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", object.getId());
            jsonObject.put("name", object.getName());
            jsonObject.put("address", object.getAddress());
            // Coordinates are joined into one "lat,lng" string, so latitude 40.5 and longitude
            // -3.25 become "40.5,-3.25", unlike the nested location object that fromJson reads.
            jsonObject.put("location", String.valueOf(object.getLocation().latitude + "," + object.getLocation().longitude));
            jsonObject.put("categoryImageUrl", object.getCategoryImageUrl());
            return jsonObject;
        }
    }
}
