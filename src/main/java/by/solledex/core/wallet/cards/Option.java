/*
 * A mutable holder filled through its setters and passed between screens as a Parcel. All six
 * fields have setters and all six are parcelled. Only the option id, description and status can be
 * read back through getters; name and the start and end times have none.
 */
package by.solledex.core.wallet.cards;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One category the user can pick for a card's bonus reward. RewardOption.Mapper fills it from the
 * "options" JSON; a status of 1 means selected.
 */
public class Option implements Parcelable {

    private long ccOfferRewardOptionId;
    private String name;
    private String description;
    private long startTime;
    private long endTime;
    private int status;

    public Option() {
    }

    /**
     * The order and types must match writeToParcel: long id, name, description, long start, long
     * end, int status. Reading one field out of place garbles every field after it.
     */
    protected Option(Parcel in) {
        ccOfferRewardOptionId = in.readLong();
        name = in.readString();
        description = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        status = in.readInt();
    }

    public long getCcOfferRewardOptionId() {
        return ccOfferRewardOptionId;
    }

    public void setCcOfferRewardOptionId(long ccOfferRewardOptionId) {
        this.ccOfferRewardOptionId = ccOfferRewardOptionId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Any int is stored as is; no range is checked here.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null name or description is allowed, since writeString writes null and readString gives
        // it back as null.
        dest.writeLong(ccOfferRewardOptionId);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(status);
    }

    public static final Parcelable.Creator<Option> CREATOR = new Parcelable.Creator<Option>() {
        @Override
        public Option createFromParcel(Parcel in) {
            return new Option(in);
        }

        @Override
        public Option[] newArray(int size) {
            return new Option[size];
        }
    };
}
