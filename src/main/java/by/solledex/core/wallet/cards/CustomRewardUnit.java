/*
 * Holds one reward unit: its ids, name, reward type, category, image URL, unit id, default value,
 * version and update time. `Mapper` builds it from JSON by setting fields directly, and
 * `Parcelable` carries it between components. Only getters are public, so a unit does not change
 * once built. The reward type travels as an int id in both JSON and parcels and is turned back
 * into `CardV4.RewardType` through `getRewardTypeById`.
 */
package by.solledex.core.wallet.cards;

import android.os.Parcel;
import android.os.Parcelable;

import by.solledex.core.datastore.JsonMappable;
import by.solledex.core.searchcards.CardV4;

import org.json.JSONException;
import org.json.JSONObject;

public final class CustomRewardUnit implements Parcelable {

    private long rewardUnitId;
    private long ccProviderId;
    private String name;
    private CardV4.RewardType rewardTypeId;
    private String rewardCategoryId;
    private String imageUrl;
    private String unitId;
    private Double defaultUnitValue;
    private long version;
    private long updateTime;

    /**
     * This empty constructor lets `Mapper` create an instance and then fill its private fields.
     */
    public CustomRewardUnit(){};

    /**
     * Reads fields in exactly the order and types that `writeToParcel` writes them. Changing the
     * order on one side alone shifts every later value.
     */
    protected CustomRewardUnit(Parcel in) {
        rewardUnitId = in.readLong();
        ccProviderId = in.readLong();
        name = in.readString();
        // The reward type is read as the int written from `getRewardTypeIdValue` and mapped back
        // to the enum.
        rewardTypeId = CardV4.RewardType.getRewardTypeById(in.readInt());
        rewardCategoryId = in.readString();
        imageUrl = in.readString();
        unitId = in.readString();
        // `readDouble` returns a primitive, which is boxed into the `Double` field.
        defaultUnitValue = in.readDouble();
        version = in.readLong();
        updateTime = in.readLong();
    }

    public static final Creator<CustomRewardUnit> CREATOR = new Creator<CustomRewardUnit>() {
        @Override
        public CustomRewardUnit createFromParcel(Parcel in) {
            return new CustomRewardUnit(in);
        }

        @Override
        public CustomRewardUnit[] newArray(int size) {
            return new CustomRewardUnit[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(rewardUnitId);
        dest.writeLong(ccProviderId);
        dest.writeString(name);
        dest.writeInt(rewardTypeId.getRewardTypeIdValue());
        dest.writeString(rewardCategoryId);
        dest.writeString(imageUrl);
        dest.writeString(unitId);
        // `defaultUnitValue` is unboxed here, so it must be non-null when written. A unit built by
        // `Mapper` always has a value, because `optDouble` yields NaN for a missing key.
        dest.writeDouble(defaultUnitValue);
        dest.writeLong(version);
        dest.writeLong(updateTime);
    }

    public long getRewardUnitId() {
        return rewardUnitId;
    }

    public long getCcProviderId() {
        return ccProviderId;
    }

    public String getName() {
        return name;
    }

    public CardV4.RewardType getRewardTypeId() {
        return rewardTypeId;
    }

    public String getRewardCategoryId() {
        return rewardCategoryId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUnitId() {
        return unitId;
    }

    public Double getDefaultUnitValue() {
        return defaultUnitValue;
    }

    public long getVersion() {
        return version;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Reads only: it converts JSON to a unit, and `toJson` always throws.
     */
    public static class Mapper implements JsonMappable<CustomRewardUnit> {
        @Override
        public CustomRewardUnit fromJson(JSONObject jsonObject) throws JSONException {
            CustomRewardUnit rewardUnit = new CustomRewardUnit();
            // The `opt` getters never throw on a missing key: the numeric ones return 0 and
            // `optString` returns an empty string rather than null.
            rewardUnit.rewardUnitId = jsonObject.optLong("rewardUnitId");
            rewardUnit.ccProviderId = jsonObject.optLong("ccProviderId");
            rewardUnit.name = jsonObject.optString("name");
            // A missing "rewardTypeId" gives `optInt` 0, so the id 0 is passed to
            // `getRewardTypeById`.
            rewardUnit.rewardTypeId = CardV4.RewardType.getRewardTypeById(jsonObject.optInt("rewardTypeId"));
            rewardUnit.rewardCategoryId = jsonObject.optString("rewardCategoryId");
            rewardUnit.imageUrl = jsonObject.optString("imageUrl");
            rewardUnit.unitId = jsonObject.optString("unitId");
            // With no default, `optDouble` gives NaN when the key is missing or not a number.
            rewardUnit.defaultUnitValue = jsonObject.optDouble("defaultUnitValue");
            rewardUnit.version = jsonObject.optLong("version");
            rewardUnit.updateTime = jsonObject.optLong("updateTime");
            return rewardUnit;
        }

        @Override
        public JSONObject toJson(CustomRewardUnit object) throws JSONException {
            throw new UnsupportedOperationException();
        }
    }

}
