/*
 * Represents one of the user's bank logins: its status code, the Bank it belongs to, an optional
 * challenge and its accounts. Mapper builds it from JSON and hands the nested objects to the Bank,
 * CustomerBankAccount and Challenge mappers. The same fields are written to and read back from a
 * Parcel in a fixed order. The status constants are the values that BankStatusPoller and
 * CustomerBankModel compare against.
 */
package by.solledex.core.wallet.banks;

import android.os.Parcel;
import android.os.Parcelable;

import by.solledex.core.datastore.JsonMappable;
import by.solledex.core.wallet.banks.challenge.Challenge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerBank implements Parcelable {
    /**
     * Mappers hold no state, so one shared instance of each serves every fromJson call.
     */
    private static final Bank.Mapper BANK_MAPPER = new Bank.Mapper();
    private static final CustomerBankAccount.Mapper ACCOUNT_MAPPER =
        new CustomerBankAccount.Mapper();
    private static final Challenge.Mapper CHALLENGE_MAPPER = new Challenge.Mapper();

    /**
     * Status values copied straight from the JSON "status" field; the rest of the code tests them
     * only by equality.
     */
    public static final int INVALID = -1;
    public static final int DELETED = 0;
    public static final int LINKED = 1;
    public static final int LINKING = -2;
    public static final int CHALLENGED = 2;
    public static final int REFRESHING = 3;
    public static final int UPDATE_CHALLENGED = 4;
    public static final int FIX_NOW = 5;

    private String id;
    private String username;
    private int status;
    public long updateTime;
    private String bankLoginId;
    private Bank bank;
    private boolean unsupported;
    private Challenge challenge;
    /**
     * Starts as an empty list so getBankAccounts never returns null when the JSON has no accounts
     * array.
     */
    private List<CustomerBankAccount> accounts = new ArrayList<>();

    private CustomerBank() {

    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public int getStatus() {
        return status;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getBankLoginId() {
        return bankLoginId;
    }

    public boolean isUnsupported() {
        return unsupported;
    }

    public Bank getBank() {
        return bank;
    }

    public Challenge getChallenge() {
        return challenge;
    }

    /**
     * Returns the internal list itself; CustomerBankModel sets image URLs and the ignored flag on
     * these account objects in place.
     */
    public List<CustomerBankAccount> getBankAccounts() {
        return accounts;
    }

    /**
     * Mirrors writeToParcel field for field; bank and challenge go through
     * writeParcelable/readParcelable, which also carry a null value.
     */
    protected CustomerBank(Parcel in) {
        id = in.readString();
        username = in.readString();
        status = in.readInt();
        updateTime = in.readLong();
        bankLoginId = in.readString();
        unsupported = in.readByte() != 0;
        bank = in.readParcelable(Bank.class.getClassLoader());
        challenge = in.readParcelable(Challenge.class.getClassLoader());
        accounts = in.createTypedArrayList(CustomerBankAccount.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(username);
        parcel.writeInt(status);
        parcel.writeLong(updateTime);
        parcel.writeString(bankLoginId);
        parcel.writeByte((byte) (unsupported ? 1 : 0));
        parcel.writeParcelable(bank, i);
        parcel.writeParcelable(challenge, i);
        parcel.writeTypedList(accounts);
    }

    public static final Creator<CustomerBank> CREATOR = new Creator<CustomerBank>() {
        @Override
        public CustomerBank createFromParcel(Parcel in) {
            return new CustomerBank(in);
        }

        @Override
        public CustomerBank[] newArray(int size) {
            return new CustomerBank[size];
        }
    };

    public static class Mapper implements JsonMappable<CustomerBank> {
        @Override
        public CustomerBank fromJson(JSONObject jsonObject) throws JSONException {
            CustomerBank customerBank = new CustomerBank();
            customerBank.id = jsonObject.optString("id");
            customerBank.username = jsonObject.optString("name");
            // optInt gives 0 when "status" is missing, which equals DELETED, so
            // CustomerBankModel.getBanks drops such a record.
            customerBank.status = jsonObject.optInt("status");
            customerBank.updateTime = jsonObject.optLong("update_time");
            customerBank.bankLoginId = jsonObject.optString("bank_login_id");
            // isNull is true both for a missing key and for JSON null, so bank stays null in
            // either case, and getBanks then filters the record out.
            if (!jsonObject.isNull("bank")) {
                customerBank.bank = BANK_MAPPER.fromJson(jsonObject.optJSONObject("bank"));
            }
            if (!jsonObject.isNull("bank_login")) {
                // Unlike the opt* calls above, getJSONObject and getInt throw JSONException if
                // bank_login is not an object or lacks "status".
                JSONObject bankLogin = jsonObject.getJSONObject("bank_login");
                // The login counts as unsupported only when its status is exactly 0.
                customerBank.unsupported = bankLogin.getInt("status") == 0;
            }
            // The default empty list is replaced only when the key is present and not null.
            if (!jsonObject.isNull("customer_bank_accounts")) {
                JSONArray accountsArray = jsonObject.optJSONArray("customer_bank_accounts");
                List<CustomerBankAccount> accounts = new ArrayList<>(accountsArray.length());
                for (int i = 0; i < accountsArray.length(); i++) {
                    accounts.add(ACCOUNT_MAPPER.fromJson(accountsArray.optJSONObject(i)));
                }

                customerBank.accounts = accounts;
            }
            if (!jsonObject.isNull("challenge")) {
                customerBank.challenge =
                    CHALLENGE_MAPPER.fromJson(jsonObject.optJSONObject("challenge"));
            }
            return customerBank;
        }

        @Override
        public JSONObject toJson(CustomerBank object) throws JSONException {
            throw new UnsupportedOperationException();
        }
    }
}
