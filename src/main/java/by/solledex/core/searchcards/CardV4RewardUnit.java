/*
 * Holds one reward unit of a search card. fromJson fills it from a JSON object, the getters expose
 * it read-only, and the Parcelable pair (the Parcel constructor and writeToParcel) lets it travel
 * between Android components. Both Parcel methods must handle the eight fields in the same order,
 * because a Parcel is read back by position.
 */
package by.solledex.core.searchcards;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class CardV4RewardUnit implements Parcelable {

    String name;

    int rewardTypeId;

    String imageUrl;

    Double value;

    long updateTime;

    String id;

    String category;

    Double tranferableRewardUnits;

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so adding or reordering a
     * field means changing both methods together.
     */
    protected CardV4RewardUnit(Parcel in) {
        name = in.readString();
        rewardTypeId = in.readInt();
        imageUrl = in.readString();
        value = in.readDouble();
        updateTime = in.readLong();
        id = in.readString();
        category = in.readString();
        tranferableRewardUnits = in.readDouble();
    }

    /**
     * fromJson uses this constructor and then sets every field directly. A unit made here alone
     * keeps null in the two Double fields.
     */
    public CardV4RewardUnit() {}

    public static final Creator<CardV4RewardUnit> CREATOR = new Creator<CardV4RewardUnit>() {
        @Override
        public CardV4RewardUnit createFromParcel(Parcel in) {
            return new CardV4RewardUnit(in);
        }

        @Override
        public CardV4RewardUnit[] newArray(int size) {
            return new CardV4RewardUnit[size];
        }
    };

    public String getName() {
        return name;
    }

    public int getTypeId() {
        return rewardTypeId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Double getValue() {
        return value;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public Double getTranferableRewardUnits() {
        return tranferableRewardUnits;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(rewardTypeId);
        dest.writeString(imageUrl);
        dest.writeDouble(value);
        dest.writeLong(updateTime);
        dest.writeString(id);
        dest.writeString(category);
        dest.writeDouble(tranferableRewardUnits);
    }

    /**
     * Missing keys do not throw here. optString yields an empty string, optInt and optLong yield
     * 0, and optDouble yields NaN, so value and tranferableRewardUnits are never null after this
     * call.
     */
    public static CardV4RewardUnit fromJson(JSONObject rewardUnitsObject) {
        CardV4RewardUnit rewardUnit = new CardV4RewardUnit();
        rewardUnit.name = rewardUnitsObject.optString("name");
        rewardUnit.rewardTypeId = rewardUnitsObject.optInt("type_id");
        rewardUnit.imageUrl = rewardUnitsObject.optString("image_url");
        rewardUnit.value = rewardUnitsObject.optDouble("value");
        rewardUnit.updateTime = rewardUnitsObject.optLong("update_time");
        rewardUnit.id = rewardUnitsObject.optString("id");
        rewardUnit.category = rewardUnitsObject.optString("category");
        rewardUnit.tranferableRewardUnits = rewardUnitsObject.optDouble("transferable_reward_units");
        return rewardUnit;
    }
}
