/*
 * Holds one snapshot of a customer's card account: balance, limit, rates, date values and several
 * custom settings. `Mapper` builds it from JSON with snake_case keys, and `Parcelable` passes it
 * between components. A few setters and `updateCustomRewardUnitId` let the custom fields and some
 * other values change after mapping. Every field is a primitive, so writing a parcel never depends
 * on null checks, but the read order in the `Parcel` constructor must match `writeToParcel`.
 */
package by.solledex.core.wallet.cards;

import android.os.Parcel;
import android.os.Parcelable;

import by.solledex.core.datastore.JsonMappable;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerCardDetailSnapshot implements Parcelable {

    private double currentBalance;
    private double creditLimit;
    private double interestRate;
    private int statementEndDate;
    private long paymentDueDate;
    private long createTime;
    private long accountOpenDate;
    private double customApr;
    private int customStatementEndDay;
    private int customPaymentDueDay;
    private int minDaysFromClose;
    private int customRewardUnitId;
    private double maxUtilizationPct;

    public CustomerCardDetailSnapshot() {
    }

    /**
     * Reads the 13 fields in the same order and with the same types that `writeToParcel` writes
     * them, for example `statementEndDate` as an int and `paymentDueDate` as a long. A mismatch on
     * either side shifts every field after it.
     */
    protected CustomerCardDetailSnapshot(Parcel in) {
        currentBalance = in.readDouble();
        creditLimit = in.readDouble();
        interestRate = in.readDouble();
        statementEndDate = in.readInt();
        paymentDueDate = in.readLong();
        createTime = in.readLong();
        accountOpenDate = in.readLong();
        customApr = in.readDouble();
        customStatementEndDay = in.readInt();
        customPaymentDueDay = in.readInt();
        minDaysFromClose = in.readInt();
        customRewardUnitId = in.readInt();
        maxUtilizationPct = in.readDouble();
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Replaces the stored custom reward unit id in place. This is the only way to change that
     * field besides `Mapper`.
     */
    public void updateCustomRewardUnitId(int rewardUnitId) {
        this.customRewardUnitId = rewardUnitId;
    }

    public long getAccountOpenDate() {
        return accountOpenDate;
    }

    public double getCustomApr() {
        return customApr;
    }

    public int getMinDaysFromClose() {
        return minDaysFromClose;
    }

    public int getCustomRewardUnitId() {
        return customRewardUnitId;
    }

    public double getMaxUtilizationPct() {
        return maxUtilizationPct;
    }

    public double getCurrentBalance() {
        return currentBalance;
    }

    public double getCreditLimit() {
        return creditLimit;
    }

    public double getInterestRate() {
        return interestRate;
    }

    public int getStatementEndDate() {
        return statementEndDate;
    }

    public long getPaymentDueDate() {
        return paymentDueDate;
    }

    public int getCustomStatementEndDay() {
        return customStatementEndDay;
    }

    public int getCustomPaymentDueDay() {
        return customPaymentDueDay;
    }

    public static final Creator<CustomerCardDetailSnapshot> CREATOR = new Creator<CustomerCardDetailSnapshot>() {
        @Override
        public CustomerCardDetailSnapshot createFromParcel(Parcel in) {
            return new CustomerCardDetailSnapshot(in);
        }

        @Override
        public CustomerCardDetailSnapshot[] newArray(int size) {
            return new CustomerCardDetailSnapshot[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field as a primitive, in the order the `Parcel` constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeDouble(currentBalance);
        parcel.writeDouble(creditLimit);
        parcel.writeDouble(interestRate);
        parcel.writeInt(statementEndDate);
        parcel.writeLong(paymentDueDate);
        parcel.writeLong(createTime);
        parcel.writeLong(accountOpenDate);
        parcel.writeDouble(customApr);
        parcel.writeInt(customStatementEndDay);
        parcel.writeInt(customPaymentDueDay);
        parcel.writeInt(minDaysFromClose);
        parcel.writeInt(customRewardUnitId);
        parcel.writeDouble(maxUtilizationPct);
    }

    public void setMinDaysFromClose(int minDaysFromClose) {
        this.minDaysFromClose = minDaysFromClose;
    }

    public void setMaxUtilizationPct(double maxUtilizationPct) {
        this.maxUtilizationPct = maxUtilizationPct;
    }

    public void setAccountOpenDate(long accountOpenDate) {
        this.accountOpenDate = accountOpenDate;
    }

    /**
     * The `Double` argument is unboxed into a primitive field, so passing null throws
     * `NullPointerException`.
     */
    public void setCustomApr(Double customApr) {
        this.customApr = customApr;
    }

    public void setCustomPaymentDueDay(int customDueDay) {
        this.customPaymentDueDay = customDueDay;
    }

    /**
     * The `Integer` argument is unboxed the same way, so a null argument throws
     * `NullPointerException`.
     */
    public void setCustomStatementEndDay(Integer customStatementEndDay) {
        this.customStatementEndDay = customStatementEndDay;
    }


    public static class Mapper implements JsonMappable<CustomerCardDetailSnapshot> {
        @Override
        public CustomerCardDetailSnapshot fromJson(JSONObject jsonObject) throws JSONException {
            CustomerCardDetailSnapshot customerCardDetailSnapshot = new CustomerCardDetailSnapshot();
            // An explicit default of 0 means a missing or non-numeric balance reads as 0.
            customerCardDetailSnapshot.currentBalance = jsonObject.optDouble("current_balance", 0);
            customerCardDetailSnapshot.creditLimit = jsonObject.optDouble("credit_limit", 0);
            customerCardDetailSnapshot.interestRate = jsonObject.optDouble("interest_rate", 0);
            // `optInt` and `optLong` without a default also give 0 for a missing key, so these
            // fields act like the ones with an explicit 0.
            customerCardDetailSnapshot.statementEndDate = jsonObject.optInt("statement_end_date");
            customerCardDetailSnapshot.paymentDueDate = jsonObject.optLong("payment_due_date", 0);
            customerCardDetailSnapshot.createTime = jsonObject.optLong("create_time");
            customerCardDetailSnapshot.accountOpenDate = jsonObject.optLong("account_open_date");
            customerCardDetailSnapshot.customApr = jsonObject.optDouble("custom_apr", 0);
            customerCardDetailSnapshot.customStatementEndDay = jsonObject.optInt("custom_statement_end_day", 0);
            customerCardDetailSnapshot.customPaymentDueDay = jsonObject.optInt("custom_payment_due_day", 0);
            customerCardDetailSnapshot.minDaysFromClose = jsonObject.optInt("min_days_from_close");
            customerCardDetailSnapshot.customRewardUnitId = jsonObject.optInt("custom_reward_unit_id");
            // Unlike the other doubles, this one has no default, so a missing key gives NaN, not
            // 0. Any comparison with NaN, such as `value > 30`, is false.
            customerCardDetailSnapshot.maxUtilizationPct = jsonObject.optDouble("max_utilization_pct");
            return customerCardDetailSnapshot;
        }

        @Override
        public JSONObject toJson(CustomerCardDetailSnapshot object) throws JSONException {
            // Only the JSON-to-object direction is supported, so converting a snapshot back to
            // JSON always throws.
            throw new UnsupportedOperationException();
        }
    }
}
