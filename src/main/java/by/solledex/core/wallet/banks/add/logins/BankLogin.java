/*
 * Holds one way of logging in to a bank, read from JSON by the nested MAPPER and passed between
 * screens as a Parcelable. fromJson fills every field and builds the key list through
 * BankLoginKey.Mapper. The Parcel constructor and writeToParcel copy the same fields in one fixed
 * order. The mapper only reads: toJson throws, so these objects cannot be turned back into JSON.
 */
package by.solledex.core.wallet.banks.add.logins;

import android.os.Parcel;
import android.os.Parcelable;

import by.solledex.core.datastore.JsonMappable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankLogin implements Parcelable {

    /**
     * Shared mapper that turns each element of the "keys" array into a BankLoginKey.
     */
    private static BankLoginKey.Mapper KEY_MAPPER = new BankLoginKey.Mapper();

    public static class MAPPER implements JsonMappable<BankLogin> {

        @Override
        public BankLogin fromJson(JSONObject json) throws JSONException {
            BankLogin bankLogin = new BankLogin();

            // optInt turns a missing number into 0 and optString turns a missing string into an
            // empty one; a status of 0 later makes BankLoginModel drop the login.
            bankLogin.id = json.optString("id");
            bankLogin.status = json.optInt("status");
            bankLogin.imageUrl = json.optString("image_url");
            bankLogin.name = json.optString("name");
            bankLogin.typeId = json.optInt("type_id");

            // isNull is true both for an absent key and for JSON null, so url stays null in either
            // case.
            if (!json.isNull("url")) {
                bankLogin.url = json.optString("url");
            }

            // keys is never null after parsing: a missing or null "keys" entry leaves an empty
            // list that callers can still iterate and sort.
            bankLogin.keys = new ArrayList<>();
            if (!json.isNull("keys")) {
                JSONArray keysArray = json.optJSONArray("keys");
                for (int i = 0; i < keysArray.length(); i++) {
                    bankLogin.keys.add(KEY_MAPPER.fromJson(keysArray.optJSONObject(i)));
                }
            }

            return bankLogin;
        }

        @Override
        public JSONObject toJson(BankLogin object) throws JSONException {
            throw new UnsupportedOperationException();
        }
    }

    private String id;
    private int status;
    private String imageUrl;
    private String url;
    private String name;
    private int typeId;
    private List<BankLoginKey> keys;

    public BankLogin() {}

    public String getId() { return id; }

    public int getStatus() { return status; }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public int getTypeId() { return typeId; }

    public List<BankLoginKey> getKeys() {
        return keys;
    }

    //
    // *** Parcelable ***
    //

    protected BankLogin(Parcel in) {
        id = in.readString();
        status = in.readInt();
        imageUrl = in.readString();
        url = in.readString();
        name = in.readString();
        typeId = in.readInt();
        keys = in.createTypedArrayList(BankLoginKey.CREATOR);
    }

    public static final Creator<BankLogin> CREATOR = new Creator<BankLogin>() {
        @Override
        public BankLogin createFromParcel(Parcel in) {
            return new BankLogin(in);
        }

        @Override
        public BankLogin[] newArray(int size) {
            return new BankLogin[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order here must match the read order in the Parcel constructor exactly;
        // changing one side only would shift every later value.
        parcel.writeString(id);
        parcel.writeInt(status);
        parcel.writeString(imageUrl);
        parcel.writeString(url);
        parcel.writeString(name);
        parcel.writeInt(typeId);
        parcel.writeTypedList(keys);
    }
}
