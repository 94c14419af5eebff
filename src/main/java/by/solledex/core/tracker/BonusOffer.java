/*
 * Describes the terms of one sign-up bonus: the reward amount, the required spend, the duration in
 * days, a status, and text descriptions. Mapper reads it from JSON, and its toJson throws, so the
 * class is only ever read. It is a Parcelable so it can travel inside a Bonus. Amount, spend and
 * duration are its only fields with setters.
 */
package by.solledex.core.tracker;

import android.os.Parcel;
import android.os.Parcelable;

import by.solledex.core.datastore.JsonMappable;

import org.json.JSONException;
import org.json.JSONObject;

public class BonusOffer
    implements Parcelable
{
  /**
   * Status values read from JSON; BonusModel keeps only bonuses whose offer is STATUS_ACTIVE.
   */
  public static final int STATUS_ACTIVE = 1;
  public static final int STATUS_COMPLETED = 2;
  public static final int STATUS_EXPIRED = 3;

  public static final Creator<BonusOffer> CREATOR = new Creator<BonusOffer>()
  {
    @Override
    public BonusOffer createFromParcel(Parcel in)
    {
      return new BonusOffer( in );
    }

    @Override
    public BonusOffer[] newArray(int size)
    {
      return new BonusOffer[size];
    }
  };

  private int id;
  private int typeId;
  private int providerId;

  private String description;
  private String extendedDescription;

  private int amount;
  /**
   * The goal that Bonus measures amountSpent against for progress and remaining spend.
   */
  private int spend;
  private int durationDays;

  private int status;
  private int offerId;

  public static class Mapper implements JsonMappable<BonusOffer>
  {
    @Override
    public BonusOffer fromJson(JSONObject json)
      throws JSONException
    {
      BonusOffer bonusOffer = new BonusOffer();

      // optInt and optString turn missing keys into 0 and an empty string, so a missing key never
      // throws.
      bonusOffer.id = json.optInt( "ccOfferBonusId" );

      bonusOffer.typeId = json.optInt( "ccOfferBonusTypeId" );
      bonusOffer.providerId = json.optInt( "ccProviderId" );

      bonusOffer.description = json.optString( "description" );
      bonusOffer.extendedDescription = json.optString( "extendedDescription" );

      bonusOffer.amount = json.optInt( "amount" );
      bonusOffer.spend = json.optInt( "spend" );

      bonusOffer.durationDays = json.optInt( "durationDays" );

      bonusOffer.status = json.optInt( "status" );
      bonusOffer.offerId = json.optInt( "ccOfferId" );

      return bonusOffer;
    }

    @Override
    public JSONObject toJson(BonusOffer object)
      throws JSONException
    {
      throw new UnsupportedOperationException();
    }
  }

  public BonusOffer()
  {
  }

  /**
   * Reads fields in the same order writeToParcel writes them; both must change together.
   */
  protected BonusOffer(Parcel in)
  {
    id = in.readInt();

    typeId = in.readInt();
    providerId = in.readInt();

    description = in.readString();
    extendedDescription = in.readString();

    amount = in.readInt();
    spend = in.readInt();

    durationDays = in.readInt();

    status = in.readInt();
    offerId = in.readInt();
  }

  public int getId()
  {
    return id;
  }

  public int getTypeId()
  {
    return typeId;
  }

  public int getProviderId()
  {
    return providerId;
  }

  public String getDescription()
  {
    return description;
  }

  public String getExtendedDescription()
  {
    return extendedDescription;
  }

  public int getAmount()
  {
    return amount;
  }

  public void setAmount(int amount)
  {
    this.amount = amount;
  }

  public int getSpend()
  {
    return spend;
  }

  public void setSpend(int spend)
  {
    this.spend = spend;
  }

  public int getDurationDays()
  {
    return durationDays;
  }

  public void setDurationDays(int durationDays)
  {
    this.durationDays = durationDays;
  }

  public int getStatus()
  {
    return status;
  }

  public int getOfferId()
  {
    return offerId;
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  /**
   * Bonus writes this object first through writeParcelable, so this field order must match the
   * Parcel constructor above.
   */
  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeInt( id );

    parcel.writeInt( typeId );
    parcel.writeInt( providerId );

    parcel.writeString( description );
    parcel.writeString( extendedDescription );

    parcel.writeInt( amount );
    parcel.writeInt( spend );

    parcel.writeInt( durationDays );

    parcel.writeInt( status );
    parcel.writeInt( offerId );
  }
}
