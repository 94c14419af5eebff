/*
 * Models one card offer with its bank, network, rates, fees, sign-up bonus, card types and reward
 * units, and converts it between three forms. The nested Mapper builds a card from a JSON object
 * and writes one back, using shared Bank and CardNetwork mappers for the nested objects. The
 * Parcelable side writes fields to a Parcel in a fixed order, and the Parcel constructor reads
 * them back in that same order. RewardType turns the numeric reward_type_id into an enum constant
 * and falls back to GENERAL_POINTS for unknown ids. Only id, name, description, substitute icon
 * and network have setters; every other field is filled by a constructor, the Parcel or the
 * Mapper.
 */
package by.solledex.core.searchcards;

import android.os.Parcel;
import android.os.Parcelable;

import by.solledex.core.datastore.JsonMappable;
import by.solledex.core.searchnetworks.CardNetwork;
import by.solledex.core.wallet.banks.Bank;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a Card V4.
 */
public final class CardV4 implements Parcelable {

    /**
     * Mappers
     */
    private static final Bank.Mapper BANK_MAPPER = new Bank.Mapper();
    /**
     * Static and shared by every fromJson and toJson call for the nested network object; the bank
     * mapper declared above does the same job for the bank object.
     */
    private static final CardNetwork.Mapper CARD_NETWORK_MAPPER = new CardNetwork.Mapper();

    /**
     * Self Creator
     */
    public static final Creator<CardV4> CREATOR = new Creator<CardV4>() {
        // Used by the platform to rebuild cards from a Parcel. It delegates to the Parcel
        // constructor, so the field order there and in writeToParcel must change together.
        @Override
        public CardV4 createFromParcel(Parcel source) {
            return new CardV4(source);
        }

        @Override
        public CardV4[] newArray(int size) {
            // Only allocates the array; every slot is null until the caller fills it.
            return new CardV4[size];
        }
    };

    /**
     * Member variables
     */
    private RewardType rewardType = RewardType.GENERAL_POINTS;
    /**
     * id is kept as a string; fromJson takes it from the JSON id key, and it is the value returned
     * by getId and written back by toJson.
     */
    private String id;
    private String name;
    private String description;
    private String description_bank;
    private String imageUrl;
    private Bank bank;
    private CardNetwork cardNetwork;
    /**
     * fromJson never assigns this field, so cards built from JSON keep zero unless the setter or a
     * constructor sets it.
     */
    private int substituteCardIcon;
    /**
     * From here down to fee_late_payment no field has a getter; these values are filled only by
     * fromJson or the Parcel constructor and leave the object only through toJson or
     * writeToParcel.
     */
    private String tos_url;
    private String customer_service_number;
    private String emv_type;
    private String apr_description_bank;
    private String bonus_signup_description;
    private String bonus_signup_description_short;
    private int bonus_signup_period;
    private int bonus_signup_value;
    private int credit_history_id;
    private String apply_url;
    /**
     * Stored as a raw long exactly as read, with no unit conversion in either direction.
     */
    private long update_time;
    private double apr_balance_transfer;
    private double apr_balance_transfer_intro;
    private String apr_balance_transfer_intro_description;
    private int apr_balance_transfer_intro_period;
    private double apr_cash_advance;
    private String apr_description;
    private double apr_purchase_high;
    private double apr_purchase_intro;
    private int apr_purchase_intro_period;
    private double apr_purchase_low;
    private double apr_purchase_middle;
    private int benefits_annual_value;
    private String benefits_description;
    private String fee_annual_description;
    private double fee_balance_transfer;
    private double fee_cash_advance;
    private double fee_first_year;
    private double fee_annual;
    private double fee_international;
    private double fee_late_payment;
    /**
     * Both lists start empty, so a card made with the no-argument constructor returns non-null
     * lists from the getters until something replaces them.
     */
    private List<CardType> cardTypes = new ArrayList<>();
    private List<CardV4RewardUnit> rewardUnits = new ArrayList<>();

    /**
     * empty Constructor
     */
    public CardV4() {
    }

    /**
     * The setters store values as given and do no validation; they cover only the fields needed to
     * build a card by hand.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public void setSubstituteCardIcon(int substituteCardIcon) {
        this.substituteCardIcon = substituteCardIcon;
    }

    public void setCardNetwork(CardNetwork cardNetwork) {
        this.cardNetwork = cardNetwork;
    }

    /**
     * Creates CardV4 from a Parcel
     */
    protected CardV4(Parcel in) {
        // A Parcel carries no field names, so reads must follow exactly the sequence writeToParcel
        // writes; adding, removing or reordering one read without the matching write shifts every
        // later value.
        this.id = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.description_bank = in.readString();
        this.imageUrl = in.readString();
        // The concrete type's class loader is passed so the nested Parcelable can be created while
        // unparcelling.
        this.bank = in.readParcelable(Bank.class.getClassLoader());
        this.cardNetwork = in.readParcelable(CardNetwork.class.getClassLoader());
        this.substituteCardIcon = in.readInt();
        // Typed lists are rebuilt with the element type's CREATOR, matching writeTypedList on the
        // write side, which stores no class names.
        this.cardTypes = in.createTypedArrayList(CardType.CREATOR);
        this.rewardUnits = in.createTypedArrayList(CardV4RewardUnit.CREATOR);
        this.tos_url = in.readString();
        this.customer_service_number = in.readString();
        this.emv_type = in.readString();
        this.apr_description_bank = in.readString();
        this.bonus_signup_description = in.readString();
        this.bonus_signup_description_short = in.readString();
        this.bonus_signup_period = in.readInt();
        this.bonus_signup_value = in.readInt();
        this.credit_history_id = in.readInt();
        this.apply_url = in.readString();
        // update_time is the only long in the sequence; it pairs with writeLong, and reading it as
        // an int or double would misalign every following field.
        this.update_time = in.readLong();
        this.apr_balance_transfer = in.readDouble();
        this.apr_balance_transfer_intro = in.readDouble();
        this.apr_balance_transfer_intro_description = in.readString();
        this.apr_balance_transfer_intro_period = in.readInt();
        this.apr_cash_advance = in.readDouble();
        this.apr_description = in.readString();
        this.apr_purchase_high = in.readDouble();
        this.apr_purchase_intro = in.readDouble();
        this.apr_purchase_intro_period = in.readInt();
        this.apr_purchase_low = in.readDouble();
        this.apr_purchase_middle = in.readDouble();
        this.benefits_annual_value = in.readInt();
        this.benefits_description = in.readString();
        this.fee_annual = in.readDouble();
        this.fee_annual_description = in.readString();
        this.fee_balance_transfer = in.readDouble();
        this.fee_cash_advance = in.readDouble();
        this.fee_first_year = in.readDouble();
        this.fee_international = in.readDouble();
        this.fee_late_payment = in.readDouble();
        // These four reads consume the last four entries that writeToParcel emits, keeping both
        // sides aligned to the end of the data.
        this.cardNetwork = in.readParcelable(CardNetwork.class.getClassLoader());
        this.bank = in.readParcelable(Bank.class.getClassLoader());
        in.readList(this.cardTypes, CardType.class.getClassLoader());
        in.readList(this.rewardUnits, CardV4RewardUnit.class.getClassLoader());
    }

    /**
     * Builds a card by hand from a few basic fields; imageUrl, bank, reward units and every rate,
     * fee and bonus field stay at their defaults.
     */
    public CardV4(RewardType rewardType, String id, String name, String description, String description_bank, int substituteCardIcon, CardNetwork cardNetwork, List<CardType> cardTypes) {
        this.rewardType = rewardType;
        this.id = id;
        this.name = name;
        this.description = description;
        this.description_bank = description_bank;
        this.substituteCardIcon = substituteCardIcon;
        this.cardNetwork = cardNetwork;
    }

    /**
     * The lists are stored by reference, so this card shares them with the caller; a null list
     * passed here stays null and is then returned by the getters.
     */
    protected CardV4(RewardType rewardType, String id, String name, String description, String description_bank, String imageUrl, Bank bank, CardNetwork cardNetwork, List<CardType> cardTypes, List<CardV4RewardUnit> rewardUnits) {
        this.rewardType = rewardType;
        this.id = id;
        this.name = name;
        this.description = description;
        this.description_bank = description_bank;
        this.imageUrl = imageUrl;
        this.bank = bank;
        this.cardNetwork = cardNetwork;
        this.cardTypes = cardTypes;
        this.rewardUnits = rewardUnits;
    }

    /**
     * ********* Overrides *****************
     */

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns it as null, so unset string fields
        // survive the round trip.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.description_bank);
        dest.writeString(this.imageUrl);
        dest.writeParcelable(this.bank, flags);
        dest.writeParcelable(this.cardNetwork, flags);
        dest.writeInt(this.substituteCardIcon);
        // writeTypedList requires each element to be Parcelable; the reader must use
        // createTypedArrayList with the matching CREATOR.
        dest.writeTypedList(this.cardTypes);
        dest.writeTypedList(this.rewardUnits);
        dest.writeString(this.tos_url);
        dest.writeString(this.customer_service_number);
        dest.writeString(this.emv_type);
        dest.writeString(this.apr_description_bank);
        dest.writeString(this.bonus_signup_description);
        dest.writeString(this.bonus_signup_description_short);
        dest.writeInt(this.bonus_signup_period);
        dest.writeInt(this.bonus_signup_value);
        dest.writeInt(this.credit_history_id);
        dest.writeString(this.apply_url);
        // Written as a long to pair with readLong in the Parcel constructor.
        dest.writeLong(this.update_time);
        dest.writeDouble(this.apr_balance_transfer);
        dest.writeDouble(this.apr_balance_transfer_intro);
        dest.writeString(this.apr_balance_transfer_intro_description);
        dest.writeInt(this.apr_balance_transfer_intro_period);
        dest.writeDouble(this.apr_cash_advance);
        dest.writeString(this.apr_description);
        dest.writeDouble(this.apr_purchase_high);
        dest.writeDouble(this.apr_purchase_intro);
        dest.writeInt(this.apr_purchase_intro_period);
        dest.writeDouble(this.apr_purchase_low);
        dest.writeDouble(this.apr_purchase_middle);
        dest.writeInt(this.benefits_annual_value);
        dest.writeString(this.benefits_description);
        dest.writeDouble(this.fee_annual);
        dest.writeString(this.fee_annual_description);
        dest.writeDouble(this.fee_balance_transfer);
        dest.writeDouble(this.fee_cash_advance);
        dest.writeDouble(this.fee_first_year);
        dest.writeDouble(this.fee_international);
        dest.writeDouble(this.fee_late_payment);
        // These last four writes are matched one for one by the final four reads in the Parcel
        // constructor.
        dest.writeParcelable(this.cardNetwork, flags);
        dest.writeParcelable(this.bank, flags);
        dest.writeList(this.cardTypes);
        dest.writeList(this.rewardUnits);
    }

    /**
     * ********* Accessors ************
     */

    public RewardType getRewardType() {
        return rewardType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionBank() {
        return description_bank;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Bank getBank() {
        return bank;
    }

    public CardNetwork getCardNetwork() {
        return cardNetwork;
    }

    public int getSubstituteCardIcon() {
        return substituteCardIcon;
    }

    public List<CardType> getCardTypes() {
        // The getters return the stored lists themselves, not copies, so a caller that modifies a
        // returned list changes this card.
        return cardTypes;
    }

    public List<CardV4RewardUnit> getRewardUnits() {
        return rewardUnits;
    }

    /**
     * ********* JsonMappable ***********
     */

    /**
     * Handles JSON data marshalling for card data.
     */
    public static class Mapper implements JsonMappable<CardV4> {
        @Override
        public CardV4 fromJson(JSONObject jsonObject) throws JSONException {
            // Starts from the no-argument constructor, so any field not assigned below keeps its
            // default, for example substituteCardIcon stays zero.
            CardV4 card = new CardV4();
            // optInt returns 0 when reward_type_id is absent, which maps to NO_REWARDS. An unknown
            // id such as 9 becomes GENERAL_POINTS.
            card.rewardType = RewardType.getRewardTypeById(jsonObject.optInt("reward_type_id"));
            // Scalar fields use the opt getters, so a missing key never throws: strings become an
            // empty string, ints and longs become zero, and doubles become NaN.
            card.description = jsonObject.optString("description");
            card.description_bank = jsonObject.optString("description_bank");
            card.tos_url = jsonObject.optString("tos_url");
            card.customer_service_number = jsonObject.optString("customer_service_number");
            // id is read as text with optString, so a numeric id in the JSON comes back as its
            // string form.
            card.id = jsonObject.optString("id");
            card.emv_type = jsonObject.optString("emv_type");
            card.apr_description_bank = jsonObject.optString("apr_description_bank");
            card.bonus_signup_description = jsonObject.optString("bonus_signup_description");
            card.bonus_signup_description_short = jsonObject.optString("bonus_signup_description_short");
            card.bonus_signup_period = jsonObject.optInt("bonus_signup_period");
            card.bonus_signup_value = jsonObject.optInt("bonus_signup_value");
            card.name = jsonObject.optString("name");
            card.credit_history_id = jsonObject.optInt("credit_history_id");
            card.imageUrl = jsonObject.optString("image_url");
            card.apply_url = jsonObject.optString("apply_url");
            card.update_time = jsonObject.optLong("update_time");
            // A missing rate or fee key leaves NaN here, not zero. toJson later passes that NaN to
            // putOpt, and JSONObject rejects non-finite numbers with a JSONException.
            card.apr_balance_transfer = jsonObject.optDouble("apr_balance_transfer");
            card.apr_balance_transfer_intro = jsonObject.optDouble("apr_balance_transfer_intro");
            card.apr_balance_transfer_intro_description = jsonObject.optString("apr_balance_transfer_intro_description");
            card.apr_balance_transfer_intro_period = jsonObject.optInt("apr_balance_transfer_intro_period");
            card.apr_cash_advance = jsonObject.optDouble("apr_cash_advance");
            card.apr_description = jsonObject.optString("apr_description");
            card.apr_purchase_high = jsonObject.optDouble("apr_purchase_high");
            card.apr_purchase_intro = jsonObject.optDouble("apr_purchase_intro");
            card.apr_purchase_intro_period = jsonObject.optInt("apr_purchase_intro_period");
            card.apr_purchase_low = jsonObject.optDouble("apr_purchase_low");
            card.apr_purchase_middle = jsonObject.optDouble("apr_purchase_middle");
            card.benefits_annual_value = jsonObject.optInt("benefits_annual_value");
            card.benefits_description = jsonObject.optString("benefits_description");
            card.fee_annual = jsonObject.optDouble("fee_annual");
            card.fee_annual_description = jsonObject.optString("fee_annual_description");
            card.fee_balance_transfer = jsonObject.optDouble("fee_balance_transfer");
            card.fee_cash_advance = jsonObject.optDouble("fee_cash_advance");
            card.fee_first_year = jsonObject.optDouble("fee_first_year");
            card.fee_international = jsonObject.optDouble("fee_international");
            card.fee_late_payment = jsonObject.optDouble("fee_late_payment");

            // Unlike the scalar fields, bank, network, card_types and reward_units use the
            // throwing getters. If any of them is missing or has the wrong type, fromJson throws
            // JSONException and no card is returned.
            card.bank = BANK_MAPPER.fromJson(jsonObject.getJSONObject("bank"));
            card.cardNetwork = CARD_NETWORK_MAPPER.fromJson(jsonObject.getJSONObject("network"));

            JSONArray cardTypesArray = jsonObject.getJSONArray("card_types");
            List<CardType> cardTypesList = new ArrayList<>();
            // Each element must be an object or getJSONObject throws. Elements are converted in
            // index order, so list order matches the JSON array.
            for (int i = 0; i < cardTypesArray.length(); i++) {
                JSONObject cardTypeObject = cardTypesArray.getJSONObject(i);
                CardType cardType = CardType.fromJson(cardTypeObject);
                cardTypesList.add(cardType);
            }
            card.cardTypes = cardTypesList;

            // Reward units follow the same pattern; an empty JSON array gives an empty list, not
            // null.
            JSONArray rewardUnitsArray = jsonObject.getJSONArray("reward_units");
            List<CardV4RewardUnit> rewardUnitsList = new ArrayList<>();
            for (int i = 0; i < rewardUnitsArray.length(); i++) {
                JSONObject rewardUnitsObject = rewardUnitsArray.getJSONObject(i);
                CardV4RewardUnit rewardUnit = CardV4RewardUnit.fromJson(rewardUnitsObject);
                rewardUnitsList.add(rewardUnit);
            }
            card.rewardUnits = rewardUnitsList;
            return card;
        }

        @Override
        public JSONObject toJson(CardV4 card) throws JSONException {
            JSONObject jsonObject = new JSONObject();
            // The enum is written as its numeric id, so fromJson can restore it through
            // getRewardTypeById; for example CASH_BACK is written as 1 and read back as CASH_BACK.
            jsonObject.putOpt("reward_type_id", card.rewardType.getRewardTypeIdValue());
            // putOpt does nothing when the value is null, so null strings are left out rather than
            // written as JSON null. Primitive fields are boxed and always written.
            jsonObject.putOpt("description", card.description);
            jsonObject.putOpt("description_bank", card.description_bank);
            jsonObject.putOpt("tos_url", card.tos_url);
            jsonObject.putOpt("customer_service_number", card.customer_service_number);
            jsonObject.putOpt("id", card.getId());
            jsonObject.putOpt("emv_type", card.emv_type);
            jsonObject.putOpt("apr_description_bank", card.apr_description_bank);
            jsonObject.putOpt("bonus_signup_description", card.bonus_signup_description);
            jsonObject.putOpt("bonus_signup_description_short", card.bonus_signup_description_short);
            jsonObject.putOpt("bonus_signup_period", card.bonus_signup_period);
            jsonObject.putOpt("bonus_signup_value", card.bonus_signup_value);
            jsonObject.putOpt("name", card.name);
            jsonObject.putOpt("credit_history_id", card.credit_history_id);
            jsonObject.putOpt("image_url", card.imageUrl);
            jsonObject.putOpt("apply_url", card.apply_url);
            jsonObject.putOpt("update_time", card.update_time);
            // A NaN left by fromJson for a missing double makes this call throw JSONException, so
            // toJson fails as a whole instead of skipping the key.
            jsonObject.putOpt("apr_balance_transfer", card.apr_balance_transfer);
            jsonObject.putOpt("apr_balance_transfer_description", card.apr_balance_transfer_intro_description);
            jsonObject.putOpt("apr_balance_transfer_intro_period", card.apr_balance_transfer_intro_period);
            jsonObject.putOpt("apr_cash_advance", card.apr_cash_advance);
            jsonObject.putOpt("apr_description", card.apr_description);
            jsonObject.putOpt("apr_purchase_high", card.apr_purchase_high);
            jsonObject.putOpt("apr_purchase_intro_period", card.apr_purchase_intro_period);
            jsonObject.putOpt("apr_purchase_low", card.apr_purchase_low);
            jsonObject.putOpt("benefits_annual_value", card.benefits_annual_value);
            jsonObject.putOpt("benefits_description", card.benefits_description);
            jsonObject.putOpt("fee_annual", card.fee_annual);
            jsonObject.putOpt("fee_annual_description", card.fee_annual_description);
            jsonObject.putOpt("fee_balance_transfer", card.fee_balance_transfer);
            jsonObject.putOpt("fee_cash_advance", card.fee_cash_advance);
            jsonObject.putOpt("fee_first_year", card.fee_first_year);
            jsonObject.putOpt("fee_international", card.fee_international);
            jsonObject.putOpt("fee_late_payment", card.fee_late_payment);
            // The nested objects go through the same shared mappers that fromJson uses.
            jsonObject.putOpt("bank", BANK_MAPPER.toJson(card.getBank()));
            jsonObject.putOpt("card_network", CARD_NETWORK_MAPPER.toJson(card.getCardNetwork()));
            // The card's own lists are passed to the JSONArray constructor, which builds a new
            // array from their elements.
            jsonObject.putOpt("card_types", new JSONArray(card.getCardTypes()));
            jsonObject.putOpt("reward_units", new JSONArray(card.getRewardUnits()));

            return jsonObject;
        }
    }

    /**
     * RewardType
     * Types of rewards that a card can earn.
     */
    public enum RewardType {
        /**
         * Each constant carries the numeric id used by reward_type_id, and getRewardTypeById maps
         * ids back to constants.
         */
        NO_REWARDS(0),
        CASH_BACK(1),
        AIR_MILES(2),
        GENERAL_POINTS(3),
        HOTEL_POINTS(4),
        TRANSFERABLE_POINTS(5);

        /**
         * Numeric id of the constant. It is set once in the constructor and read through
         * getRewardTypeIdValue.
         */
        int rewardTypeIdValue;

        RewardType(int rewardTypeId) {
            this.rewardTypeIdValue = rewardTypeId;
        }

        public int getRewardTypeIdValue() {
            return this.rewardTypeIdValue;
        }

        /**
         * Maps ids 0 to 5 to their constants. Any other value, including negatives, returns
         * GENERAL_POINTS rather than null, so callers never get null. Example: 4 gives
         * HOTEL_POINTS, while 12 or -1 gives GENERAL_POINTS.
         */
        public static RewardType getRewardTypeById(int rewardTypeId) {
            RewardType type;
            switch (rewardTypeId) {
                case 0:
                    type = NO_REWARDS;
                    break;
                case 1:
                    type = CASH_BACK;
                    break;
                case 2:
                    type = AIR_MILES;
                    break;
                case 3:
                    type = GENERAL_POINTS;
                    break;
                case 4:
                    type = HOTEL_POINTS;
                    break;
                case 5:
                    type = TRANSFERABLE_POINTS;
                    break;
                // This fallback is the same value new cards get from the rewardType field
                // initializer.
                default:
                    type = GENERAL_POINTS;
                    break;
            }
            return type;
        }
    }

}
