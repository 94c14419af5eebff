/*
 * Holds one account under a linked bank: name, number suffix, balance, the id of any linked card,
 * an ignored flag and an image URL. Mapper fills every field except imageUrl from JSON, and
 * CustomerBankModel later sets imageUrl from the cards endpoint. It also toggles the ignored flag
 * through the setters. Parceling writes and reads the eight fields in the same order.
 */
package by.solledex.core.wallet.banks;

import android.os.Parcel;
import android.os.Parcelable;

import by.solledex.core.datastore.JsonMappable;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerBankAccount implements Parcelable {
    private String id;
    private String name;
    private String suffix;
    private long updateTime;
    /**
     * Taken from optDouble, which yields NaN rather than 0 when "current_balance" is missing.
     */
    private double currentBalance;
    /**
     * Stays null when the JSON has no customer_card; CustomerBankModel reads null as "no card
     * image to fetch".
     */
    private String cardId;
    private boolean ignored;
    /**
     * Not read from the account JSON; it is filled later from the first card returned for cardId.
     */
    private String imageUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSuffix() {
        return suffix;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public double getCurrentBalance() {
        return currentBalance;
    }

    public String getCardId() {
        return cardId;
    }

    public boolean isIgnored() {
        return ignored;
    }

    /**
     * Changes only this object; CustomerBankModel.ignoreBankAccount calls it before sending the
     * ignore request.
     */
    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Public, unlike the private no-argument constructors of Bank and CustomerBank.
     */
    public CustomerBankAccount() {

    }

    /**
     * Field order must match writeToParcel; ignored travels as a single byte, 1 for true and 0 for
     * false.
     */
    protected CustomerBankAccount(Parcel in) {
        id = in.readString();
        name = in.readString();
        suffix = in.readString();
        updateTime = in.readLong();
        currentBalance = in.readDouble();
        cardId = in.readString();
        ignored = in.readByte() != 0;
        imageUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(suffix);
        parcel.writeLong(updateTime);
        parcel.writeDouble(currentBalance);
        parcel.writeString(cardId);
        parcel.writeByte((byte) (ignored ? 1 : 0));
        parcel.writeString(imageUrl);
    }

    public static final Creator<CustomerBankAccount> CREATOR = new Creator<CustomerBankAccount>() {
        @Override
        public CustomerBankAccount createFromParcel(Parcel in) {
            return new CustomerBankAccount(in);
        }

        @Override
        public CustomerBankAccount[] newArray(int size) {
            return new CustomerBankAccount[size];
        }
    };

    public static class Mapper implements JsonMappable<CustomerBankAccount> {
        @Override
        public CustomerBankAccount fromJson(JSONObject jsonObject) throws JSONException {
            CustomerBankAccount account = new CustomerBankAccount();
            account.id = jsonObject.optString("id");
            account.name = jsonObject.optString("name");
            account.suffix = jsonObject.optString("suffix");
            account.updateTime = jsonObject.optLong("update_time");
            account.currentBalance = jsonObject.optDouble("current_balance");
            // Status 3 marks an account the user chose to ignore
            account.ignored = jsonObject.optInt("status") == 3;
            // A customer_card that is missing or JSON null leaves cardId null, so getBanks counts
            // this account down without a card request.
            if (!jsonObject.isNull("customer_card")) {
                JSONObject customerCard = jsonObject.optJSONObject("customer_card");
                account.cardId = customerCard.optString("card_id");
            }
            return account;
        }

        @Override
        public JSONObject toJson(CustomerBankAccount object) throws JSONException {
            throw new UnsupportedOperationException();
        }
    }
}
