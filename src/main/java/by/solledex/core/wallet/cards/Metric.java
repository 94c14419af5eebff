/*
 * Holds one metric value attached to a customer card, read from JSON by the nested Mapper and
 * carried through Parcels. writeToParcel and the Parcel constructor must list the eight fields in
 * the same order for a round trip to restore them.
 */
package by.solledex.core.wallet.cards;

import android.os.Parcel;
import android.os.Parcelable;

import by.solledex.core.datastore.JsonMappable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents metric data of the customer's card object
 */
public class Metric implements Parcelable {
  private int type;
  private String description;
  private int intervalType;
  private String intervalDescription;
  private int transactionCategoryId;
  private String transactionCategory;
  private double value;
  private long updateTime;

  public int getType() {
    return type;
  }

  public String getDescription() {
    return description;
  }

  public int getIntervalType() {
    return intervalType;
  }

  public String getIntervalDescription() {
    return intervalDescription;
  }

  public int getTransactionCategoryId() {
    return transactionCategoryId;
  }

  public String getTransactionCategory() {
    return transactionCategory;
  }

  public double getValue() {
    return value;
  }

  public long getUpdateTime() {
    return updateTime;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(type);
    dest.writeString(description);
    dest.writeInt(intervalType);
    dest.writeString(intervalDescription);
    dest.writeInt(transactionCategoryId);
    dest.writeString(transactionCategory);
    dest.writeDouble(value);
    dest.writeLong(updateTime);
  }

  public static final Parcelable.Creator<Metric> CREATOR = new Parcelable.Creator<Metric>() {
    @Override
    public Metric createFromParcel(Parcel in) {
      return new Metric(in);
    }

    @Override
    public Metric[] newArray(int size) {
      return new Metric[size];
    }
  };

  /**
   * Reads in the order writeToParcel writes: type, description, the two interval fields, the two
   * category fields, value, then updateTime.
   */
  protected Metric(Parcel in) {
    type = in.readInt();
    description = in.readString();
    intervalType = in.readInt();
    intervalDescription = in.readString();
    transactionCategoryId = in.readInt();
    transactionCategory = in.readString();
    value = in.readDouble();
    updateTime = in.readLong();
  }

  public Metric() {

  }

  public static final class Mapper implements JsonMappable<Metric> {
    @Override
    public Metric fromJson(JSONObject jsonObject) throws JSONException {
      Metric metric = new Metric();

      metric.type = jsonObject.optInt("type");
      metric.description = jsonObject.optString("description");
      metric.intervalType = jsonObject.optInt("interval_type");
      metric.intervalDescription = jsonObject.optString("interval_description");
      metric.transactionCategoryId = jsonObject.optInt("transaction_category_id");
      metric.transactionCategory = jsonObject.optString("transaction_category");
      metric.value = jsonObject.optDouble("value");
      metric.updateTime = jsonObject.optLong("update_time");

      return metric;
    }

    @Override
    public JSONObject toJson(Metric object) throws JSONException {
      return null;
    }
  }

}
