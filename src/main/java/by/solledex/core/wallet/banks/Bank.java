/*
 * Describes a bank provider as a value object that is built from JSON by one of two mappers and
 * passed between Android components as a Parcelable. MapperV1 reads one key set (bank_id,
 * cc_provider_name, provider_image_url, source_id) and is the only path that sets the plaid flag.
 * Mapper reads and writes a second key set (id, name, image_url). Parceling carries id, name,
 * imageUrl and updateTime but not plaid, so a Bank restored from a parcel reports isPlaid() as
 * false.
 */
package by.solledex.core.wallet.banks;

import android.os.Parcel;
import android.os.Parcelable;

import by.solledex.core.datastore.JsonMappable;

import org.json.JSONException;
import org.json.JSONObject;

public class Bank implements Parcelable {
    private String id;
    private String name;
    private String imageUrl;
    private long updateTime;
    private boolean plaid;

    /**
     * Private so that instances come only from the mappers or from a parcel.
     */
    private Bank() {

    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public boolean isPlaid() { return plaid; }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one without the other
     * shifts every later field.
     */
    protected Bank(Parcel in) {
        id = in.readString();
        name = in.readString();
        imageUrl = in.readString();
        updateTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeLong(updateTime);
    }

    public static final Creator<Bank> CREATOR = new Creator<Bank>() {
        @Override
        public Bank createFromParcel(Parcel in) {
            return new Bank(in);
        }

        @Override
        public Bank[] newArray(int size) {
            return new Bank[size];
        }
    };

    public static class MapperV1 implements JsonMappable<Bank> {
        @Override
        public Bank fromJson(JSONObject jsonObject) throws JSONException {
            Bank bank = new Bank();
            // The opt* getters return defaults for missing keys instead of throwing, so a sparse
            // object still yields a Bank.
            bank.id = jsonObject.optString("bank_id");
            bank.name = jsonObject.optString("cc_provider_name");
            bank.imageUrl = jsonObject.optString("provider_image_url");
            bank.updateTime = jsonObject.optLong("update_time");
            // plaid is true only when source_id is exactly 2; a missing key reads as 0 and gives
            // false.
            bank.plaid = jsonObject.optInt("source_id") == 2;
            return bank;
        }

        @Override
        public JSONObject toJson(Bank object) throws JSONException {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Reads the same keys that its toJson writes, so a Bank round-trips through this mapper,
     * except for plaid, which neither direction handles.
     */
    public static class Mapper implements JsonMappable<Bank> {
        @Override
        public Bank fromJson(JSONObject jsonObject) throws JSONException {
            Bank bank = new Bank();
            bank.id = jsonObject.optString("id");
            bank.name = jsonObject.optString("name");
            bank.imageUrl = jsonObject.optString("image_url");
            bank.updateTime = jsonObject.optLong("update_time");
            return bank;
        }

        @Override
        public JSONObject toJson(Bank bank) throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", bank.getId());
            jsonObject.put("name", bank.getName());
            jsonObject.put("image_url", bank.imageUrl);
            jsonObject.put("update_time", bank.updateTime);
            return jsonObject;
        }
    }
}
