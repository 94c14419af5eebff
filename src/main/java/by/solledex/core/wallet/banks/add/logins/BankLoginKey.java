/*
 * Describes one field of a bank login form: whether it is shown, its position, whether its input
 * is masked, its name, and a value the user sets later. The Mapper fills the first four from JSON.
 * value comes only from setValue or a Parcel, and the Parcelable methods carry all five. Keys sort
 * by their order number through compareTo.
 */
package by.solledex.core.wallet.banks.add.logins;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import by.solledex.core.datastore.JsonMappable;

import org.json.JSONException;
import org.json.JSONObject;

public class BankLoginKey implements Comparable<BankLoginKey>, Parcelable {

    public static class Mapper implements JsonMappable<BankLoginKey> {

        @Override
        public BankLoginKey fromJson(JSONObject json) throws JSONException {
            BankLoginKey bankLoginKey = new BankLoginKey();

            bankLoginKey.displayed = json.optBoolean("display_flag");
            bankLoginKey.order = json.optInt("display_order");
            bankLoginKey.masked = json.optBoolean("mask");
            bankLoginKey.name = json.optString("name");

            return bankLoginKey;
        }

        @Override
        public JSONObject toJson(BankLoginKey object) throws JSONException {
            throw new UnsupportedOperationException();
        }
    }

    private boolean displayed;
    private int order;
    private boolean masked;
    private String name;
    /**
     * Not read from JSON; it stays null until setValue is called, and it is kept through
     * parceling.
     */
    private String value;

    public BankLoginKey() {}

    public boolean isDisplayed() {
        return displayed;
    }

    public int getOrder() {
        return order;
    }

    public boolean isMasked() {
        return masked;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    //
    // *** Comparable ***
    //

    @Override
    public int compareTo(@NonNull BankLoginKey other) {
        // Sorts ascending by display order: a key with order 1 comes before one with order 3
        // because 1 - 3 = -2 is negative.
        return order - other.order;
    }

    //
    // *** Parcelable ***
    //

    protected BankLoginKey(Parcel in) {
        // Booleans are stored as single bytes, 1 for true and 0 for false, matching writeToParcel;
        // the five reads must stay in the same order as the writes.
        displayed = in.readByte() != 0;
        order = in.readInt();
        masked = in.readByte() != 0;
        name = in.readString();
        value = in.readString();
    }

    public static final Creator<BankLoginKey> CREATOR = new Creator<BankLoginKey>() {
        @Override
        public BankLoginKey createFromParcel(Parcel in) {
            return new BankLoginKey(in);
        }

        @Override
        public BankLoginKey[] newArray(int size) {
            return new BankLoginKey[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte) (displayed ? 1 : 0));
        parcel.writeInt(order);
        parcel.writeByte((byte) (masked ? 1 : 0));
        parcel.writeString(name);
        parcel.writeString(value);
    }
}
