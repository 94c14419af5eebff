/*
 * Holds one tracked sign-up bonus for a customer's card offer. It combines the nested BonusOffer
 * terms with the customer's own progress: start and end times, amount spent and days to reach the
 * goal. Mapper builds it from a JSON object whose card details sit in a nested ccOffer object; it
 * only reads, and toJson throws. Instances pass between Android components as Parcelables and sort
 * by end time, earliest first. Remaining spend, progress and remaining days are worked out on each
 * call from the goal in BonusOffer and the current clock.
 */
package by.solledex.core.tracker;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import by.solledex.core.datastore.JsonMappable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Bonus
    implements Parcelable, Comparable<Bonus>
{
  /**
   * Reward type ids compared against rewardType; BonusEditorView uses a dollar prefix for cash
   * back, a miles suffix for air miles and a points suffix for every other value.
   */
  public static final int REWARD_AIR_MILES = 2;
  public static final int REWARD_CASH_BACK = 1;
  public static final int REWARD_GENERAL_POINTS = 3;
  public static final int REWARD_HOTEL_POINTS = 4;
  public static final int REWARD_TRANSFERABLE_POINTS = 5;

  /**
   * Milliseconds in one day (24 × 60 × 60 × 1000), used to turn a time difference into whole days.
   */
  private static final int DAY_MILLIS = 86400000;

  private static final BonusOffer.Mapper BONUS_OFFER_MAPPER = new BonusOffer.Mapper();

  public static final Creator<Bonus> CREATOR = new Creator<Bonus>()
  {
    @Override
    public Bonus createFromParcel(Parcel in)
    {
      return new Bonus( in );
    }

    @Override
    public Bonus[] newArray(int size)
    {
      return new Bonus[size];
    }
  };

  private BonusOffer bonusOffer;

  private int customerOfferBonusId;
  private int customerOfferId;

  private long startTime;
  private long endTime;

  private double amountSpent;

  private int daysToReachGoal;

  private String cardName;
  private String bankName;

  private String imageUrl;

  private int offerId;
  private int rewardType;

  public static class Mapper implements JsonMappable<Bonus>
  {
    @Override
    public Bonus fromJson(JSONObject json)
      throws JSONException
    {
      Bonus bonus = new Bonus();

      bonus.bonusOffer = BONUS_OFFER_MAPPER.fromJson( json.optJSONObject( "ccOfferBonus" ) );

      // Missing int and long keys read as 0, but a missing amountSpent becomes NaN, since
      // optDouble defaults to NaN rather than 0.
      bonus.customerOfferBonusId = json.optInt( "customerCcOfferToCcOfferBonusId" );
      bonus.customerOfferId = json.optInt( "customerCcOfferId" );
      bonus.startTime = json.optLong( "startTime" );
      bonus.endTime = json.optLong( "endTime" );
      bonus.amountSpent = json.optDouble( "amountSpent" );
      bonus.daysToReachGoal = json.optInt( "daysToReachGoal" );

      // Card name, bank, image link, offer id and reward type come from the nested ccOffer object,
      // not the top level; missing strings read as empty.
      JSONObject ccOffer = json.optJSONObject( "ccOffer" );

      bonus.cardName = ccOffer.optString( "card" );
      bonus.bankName = ccOffer.optString( "bankName" );

      bonus.imageUrl = ccOffer.optString( "imageLink" );

      bonus.offerId = ccOffer.optInt( "ccOfferId" );
      bonus.rewardType = ccOffer.optInt( "rewardTypeId" );

      return bonus;
    }

    @Override
    public JSONObject toJson(Bonus object)
      throws JSONException
    {
      throw new UnsupportedOperationException();
    }
  }

  public Bonus()
  {
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; changing one without the other
   * scrambles every later field.
   */
  protected Bonus(Parcel in)
  {
    bonusOffer = in.readParcelable( BonusOffer.class.getClassLoader() );

    customerOfferBonusId = in.readInt();
    customerOfferId = in.readInt();

    startTime = in.readLong();
    endTime = in.readLong();

    amountSpent = in.readDouble();
    daysToReachGoal = in.readInt();

    cardName = in.readString();
    bankName = in.readString();

    imageUrl = in.readString();

    offerId = in.readInt();
    rewardType = in.readInt();
  }

  public BonusOffer getBonusOffer()
  {
    return bonusOffer;
  }

  public int getCustomerOfferBonusId()
  {
    return customerOfferBonusId;
  }

  public int getCustomerOfferId()
  {
    return customerOfferId;
  }

  public long getStartTime()
  {
    return startTime;
  }

  public void setStartTime(long startTime)
  {
    this.startTime = startTime;
  }

  public long getEndTime()
  {
    return endTime;
  }

  public double getAmountSpent()
  {
    return amountSpent;
  }

  public int getDaysToReachGoal()
  {
    return daysToReachGoal;
  }

  public String getCardName()
  {
    return cardName;
  }

  public String getBankName()
  {
    return bankName;
  }

  public String getImageUrl()
  {
    return imageUrl;
  }

  public int getOfferId()
  {
    return offerId;
  }

  public int getRewardType()
  {
    return rewardType;
  }

  /**
   * Integer division truncates toward zero: an end 2.7 days ahead gives 2, and an end half a day
   * past still gives 0; only a full day past goes negative.
   */
  public int getRemainingDays()
  {
    long currentDate = new Date().getTime();

    return (int) ((endTime - currentDate) / DAY_MILLIS);
  }

  /**
   * Goal spend minus amount spent; negative once the goal is exceeded, e.g. 3000 − 3200 = −200.
   */
  public double getRemainingSpend()
  {
    return bonusOffer.getSpend() - amountSpent;
  }

  /**
   * Fraction of the goal reached, e.g. 1500 / 3000 = 0.5; it can exceed 1, and a goal of 0 yields
   * Infinity or NaN from double division.
   */
  public double getProgress()
  {
    return amountSpent / bonusOffer.getSpend();
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeParcelable( bonusOffer, flags );

    parcel.writeInt( customerOfferBonusId );
    parcel.writeInt( customerOfferId );

    parcel.writeLong( startTime );
    parcel.writeLong( endTime );

    parcel.writeDouble( amountSpent );
    parcel.writeInt( daysToReachGoal );

    parcel.writeString( cardName );
    parcel.writeString( bankName );

    parcel.writeString( imageUrl );

    parcel.writeInt( offerId );
    parcel.writeInt( rewardType );
  }

  /**
   * Orders by end time ascending; BonusModel sorts with this so the soonest-ending bonus comes
   * first.
   */
  @Override
  public int compareTo(@NonNull Bonus bonus)
  {
    return Long.compare( endTime, bonus.endTime );
  }
}
