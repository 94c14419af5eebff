/*
 * Holds one account transaction as the server sends it. Each original value sits beside an
 * optional user override for merchant, category and status. Mapper builds instances from JSON and
 * works one way only, since toJson throws. The Parcelable part writes and reads every field in one
 * fixed order so a Transaction can travel in a Parcel. The two card references are not part of the
 * JSON mapping and are attached later through setCard and setBestCard.
 */
package by.solledex.core.transactions;

import android.os.Parcel;
import android.os.Parcelable;

import by.solledex.core.datastore.JsonMappable;
import by.solledex.core.wallet.cards.CustomerCardV1;

import org.json.JSONException;
import org.json.JSONObject;

public final class Transaction implements Parcelable {

    public static final int PENDING = 2;

    /**
     * Value sent as override_status by RemoveTransactionModel when a transaction is removed.
     */
    public static final int REMOVED = 2;

    private long id;
    private long providerAccountId;
    private long postedDate;
    private double amount;
    private int status;
    /**
     * Holds a user-set status such as REMOVED, next to the server's own status above.
     */
    private int overrideStatus;
    private String payee;
    private String merchantName;
    private String overrideMerchantName;
    /**
     * Both category ids are -1 when the JSON lacks the field, as set in Mapper.
     */
    private int categoryId;
    private int overrideCategoryId;
    private String categoryName;
    private String overrideCategoryName;
    private double rewardEarned;
    private double optimalRewardEarned;
    private int cardOfferId;
    /**
     * Set only through setCard, never by Mapper; TransactionsAdapter reads its image URL, so it
     * must be attached before binding.
     */
    private CustomerCardV1 card;
    private int bestCardOfferId;
    /**
     * Like card, filled only through setBestCard.
     */
    private CustomerCardV1 bestCard;

    /**
     * Private, so instances come only from Mapper or the Parcel constructor.
     */
    private Transaction() {
    }

    public long getId() {
        return id;
    }

    public long getProviderAccountId() {
        return providerAccountId;
    }

    public long getPostedDate() {
        return postedDate;
    }

    public double getAmount() {
        return amount;
    }

    public int getStatus() {
        return status;
    }

    public int getOverrideStatus() {
        return overrideStatus;
    }

    public String getPayee() {
        return payee;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getOverrideMerchantName() {
        return overrideMerchantName;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getOverrideCategoryId() {
        return overrideCategoryId;
    }

    public void setOverrideCategoryId(int overrideCategoryId) {
        this.overrideCategoryId = overrideCategoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getOverrideCategoryName() {
        return overrideCategoryName;
    }

    public void setOverrideCategoryName(String overrideCategoryName) {
        this.overrideCategoryName = overrideCategoryName;
    }

    public double getRewardEarned() {
        return rewardEarned;
    }

    public double getOptimalRewardEarned() {
        return optimalRewardEarned;
    }

    public int getCardOfferId() {
        return cardOfferId;
    }

    public CustomerCardV1 getCard() {
        return card;
    }

    public void setCard(CustomerCardV1 card) {
        this.card = card;
    }

    public int getBestCardOfferId() {
        return bestCardOfferId;
    }

    public CustomerCardV1 getBestCard() {
        return bestCard;
    }

    public void setBestCard(CustomerCardV1 bestCard) {
        this.bestCard = bestCard;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor exactly, so a new field goes into the
     * same place in both. The flags argument is passed on to the two nested card parcelables.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeLong(providerAccountId);
        parcel.writeLong(postedDate);
        parcel.writeDouble(amount);
        parcel.writeInt(status);
        parcel.writeInt(overrideStatus);
        parcel.writeString(payee);
        parcel.writeString(merchantName);
        parcel.writeString(overrideMerchantName);
        parcel.writeInt(categoryId);
        parcel.writeInt(overrideCategoryId);
        parcel.writeString(categoryName);
        parcel.writeString(overrideCategoryName);
        parcel.writeDouble(rewardEarned);
        parcel.writeDouble(optimalRewardEarned);
        parcel.writeInt(cardOfferId);
        parcel.writeParcelable(card, i);
        parcel.writeInt(bestCardOfferId);
        parcel.writeParcelable(bestCard, i);
    }

    /**
     * Reads in the same order writeToParcel wrote. The CustomerCardV1 class loader lets
     * readParcelable rebuild the cards, which come back null if null was written.
     */
    protected Transaction(Parcel in) {
        this.id = in.readLong();
        this.providerAccountId = in.readLong();
        this.postedDate = in.readLong();
        this.amount = in.readDouble();
        this.status = in.readInt();
        this.overrideStatus = in.readInt();
        this.payee = in.readString();
        this.merchantName = in.readString();
        this.overrideMerchantName = in.readString();
        this.categoryId = in.readInt();
        this.overrideCategoryId = in.readInt();
        this.categoryName = in.readString();
        this.overrideCategoryName = in.readString();
        this.rewardEarned = in.readDouble();
        this.optimalRewardEarned = in.readDouble();
        this.cardOfferId = in.readInt();
        this.card = in.readParcelable(CustomerCardV1.class.getClassLoader());
        this.bestCardOfferId = in.readInt();
        this.bestCard = in.readParcelable(CustomerCardV1.class.getClassLoader());
    }

    /**
     * Required by the Parcelable contract; Android finds this static field by name to rebuild
     * Transactions from a Parcel.
     */
    public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
        @Override
        public Transaction createFromParcel(Parcel source) {
            return new Transaction(source);
        }

        @Override
        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };

    public static class Mapper implements JsonMappable<Transaction> {

        @Override
        public Transaction fromJson(JSONObject json) throws JSONException {
            Transaction transaction = new Transaction();
            transaction.id = json.optLong("data_source_provider_account_transaction_id");
            transaction.providerAccountId = json.optLong("data_source_provider_account_id");
            transaction.postedDate = json.optLong("posted_date");
            transaction.amount = json.optDouble("amount");
            transaction.status = json.optInt("status");
            transaction.overrideStatus = json.optInt("override_status");
            transaction.payee = json.optString("payee_name");
            transaction.merchantName = json.optString("merchant");
            // Nullable strings are read only when the key exists and is not JSON null, so
            // otherwise they stay Java null. TransactionsAdapter relies on that null to fall back
            // from override to original values and to hide the category line.
            if (!json.isNull("override_merchant_name")) {
                transaction.overrideMerchantName = json.optString("override_merchant_name");
            }
            // An explicit -1 default keeps an absent category apart from id 0.
            transaction.categoryId = json.optInt("category_id", -1);
            transaction.overrideCategoryId = json.optInt("override_transaction_category_id", -1);
            if (!json.isNull("category_name")) {
                transaction.categoryName = json.optString("category_name");
            }
            if (!json.isNull("override_transaction_category_name")) {
                transaction.overrideCategoryName = json.optString("override_transaction_category_name");
            }
            // Guarded so that a missing or null reward leaves 0.0 rather than the NaN optDouble
            // would return.
            if (!json.isNull("transaction_reward_earned")) {
                transaction.rewardEarned = json.optDouble("transaction_reward_earned");
            }
            if (!json.isNull("optimal_reward_earned")) {
                transaction.optimalRewardEarned = json.optDouble("optimal_reward_earned");
            }
            // Offer ids default to 0 when absent; the matching cards are not resolved here.
            transaction.cardOfferId = json.optInt("cc_offer_id");
            transaction.bestCardOfferId = json.optInt("optimal_cc_offer_id");
            return transaction;
        }

        @Override
        public JSONObject toJson(Transaction object) throws JSONException {
            // Transactions are only read from JSON; serialising one throws.
            throw new UnsupportedOperationException();
        }
    }
}
