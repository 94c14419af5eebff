/*
 * A Tier is created only by Mapper.fromJson, through the private constructor, or from a Parcel
 * through CREATOR. After that, the enabled flag is the only field that can change, through
 * setEnabled. Id and description stay as read. In the parcel the boolean travels as a single byte.
 */
package by.solledex.core.wallet.cards;

import android.os.Parcel;
import android.os.Parcelable;

import by.solledex.core.datastore.JsonMappable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tier bonus of a card offer, from the "tiers" of the card details. The user switches it on or
 * off; status 1 in the JSON means on.
 */
public class Tier implements Parcelable {

    private long id;
    private String description;
    private boolean enabled;

    private Tier() {
    }

    protected Tier(Parcel in) {
        id = in.readLong();
        description = in.readString();
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        enabled = in.readByte() != 0;
    }

    public long getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(description);
        dest.writeByte((byte) (enabled ? 1 : 0));
    }

    public static final Parcelable.Creator<Tier> CREATOR = new Parcelable.Creator<Tier>() {
        @Override
        public Tier createFromParcel(Parcel in) {
            return new Tier(in);
        }

        @Override
        public Tier[] newArray(int size) {
            return new Tier[size];
        }
    };

    public static class Mapper implements JsonMappable<Tier> {
        @Override
        public Tier fromJson(JSONObject jsonObject) throws JSONException {
            Tier tier = new Tier();
            // optLong gives 0 when the key is missing or not a number, so such a tier ends up with
            // id 0.
            tier.id = jsonObject.optLong("cc_offer_tier_id");
            tier.description = jsonObject.optString("description");
            // Only exactly 1 turns the tier on. A missing status gives 0, and a status of 2 also
            // gives false. optInt coerces numeric strings, so "1" counts as on.
            tier.enabled = jsonObject.optInt("status") == 1;
            return tier;
        }

        @Override
        public JSONObject toJson(Tier tier) throws JSONException {
            // Tiers are only read from JSON; writing them back is not supported.
            throw new UnsupportedOperationException();
        }
    }
}
