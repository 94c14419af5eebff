/*
 * Represents one customer card in the V1 card list, mapped from JSON by the nested Mapper and
 * passed between components as a Parcelable. Cards order themselves by priority through compareTo,
 * which CustomerCardsV1Model uses to sort the fetched lists. The position field is not part of the
 * JSON and is set afterwards through setPosition.
 */
package by.solledex.core.wallet.cards;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import by.solledex.core.datastore.JsonMappable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for V1 customer cards.
 */
public final class CustomerCardV1 implements Comparable<CustomerCardV1>, Parcelable {

  /**
   * ID of the customer card.
   */
  private long id;
  /**
   * ID of the wallet card (offer).
   */
  private long offerId;
  /**
   * ID of the card.
   */
  private String cardId;
  /**
   * Priority of the card.
   */
  private int priority;
  /**
   * Offer name of the wallet card.
   */
  private String name;
  /**
   * Provider name of the wallet card.
   */
  private String provider;
  /**
   * URL of the image.
   */
  private String imageUrl;
  /**
   * Current position of the card.
   */
  private int position;
  /**
   * ID of the bank.
   */
  private String bankId;
  /**
   * ID of the provider account.
   */
  private long providerAccountId;

  /**
   * Constructor for the customer card.
   */
  public CustomerCardV1() {

  }

  /**
   * Field order must match writeToParcel exactly, including position, which is carried in a parcel
   * even though fromJson never sets it.
   */
  protected CustomerCardV1(Parcel in) {
    id = in.readLong();
    offerId = in.readLong();
    cardId = in.readString();
    priority = in.readInt();
    name = in.readString();
    provider = in.readString();
    imageUrl = in.readString();
    position = in.readInt();
    bankId = in.readString();
    providerAccountId = in.readLong();
  }

  public long getId() {
    return id;
  }

  public long getOfferId() {
    return offerId;
  }

  public String getCardId() {
    return cardId;
  }

  public int getPriority() {
    return priority;
  }

  public String getName() {
    return name;
  }

  public String getProvider() {
    return provider;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  /**
   * CustomerCardsV1Model sets this to the card's index in the fetched list before sorting. As a
   * result, position records the server's order while the list order follows priority.
   */
  public void setPosition(int position) {
    this.position = position;
  }

  public int getPosition() {
    return position;
  }

  public String getBankId() {
    return bankId;
  }

  public long getProviderAccountId() {
    return providerAccountId;
  }

  @Override
  public int compareTo(@NonNull CustomerCardV1 card) {
    return this.priority - card.priority;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(id);
    dest.writeLong(offerId);
    dest.writeString(cardId);
    dest.writeInt(priority);
    dest.writeString(name);
    dest.writeString(provider);
    dest.writeString(imageUrl);
    dest.writeInt(position);
    dest.writeString(bankId);
    dest.writeLong(providerAccountId);
  }

  public static final Parcelable.Creator<CustomerCardV1> CREATOR =
      new Parcelable.Creator<CustomerCardV1>() {
        @Override
        public CustomerCardV1 createFromParcel(Parcel in) {
          return new CustomerCardV1(in);
        }

        @Override
        public CustomerCardV1[] newArray(int size) {
          return new CustomerCardV1[size];
        }
      };

  //=========================================================================================
  //=========================================================================================
  //=                                      MAPPER                                           =
  //=========================================================================================
  //=========================================================================================

  public static class Mapper implements JsonMappable<CustomerCardV1> {

    @Override
    public CustomerCardV1 fromJson(JSONObject jsonObject) throws JSONException {
      CustomerCardV1 card = new CustomerCardV1();
      card.id = jsonObject.getLong("id");
      card.priority = jsonObject.getInt("priority");
      card.offerId = jsonObject.getInt("cc_offer_id");
      card.name = jsonObject.getString("cc_offer_name");
      card.imageUrl = jsonObject.getString("cc_offer_image_url");
      card.cardId = jsonObject.getString("card_id");
      card.provider = jsonObject.getString("cc_provider_name");
      card.bankId = jsonObject.getString("bank_id");

      // An absent provider account id becomes -1 rather than org.json's usual 0.
      card.providerAccountId = jsonObject.optLong("provider_account_id", -1);

      return card;
    }

    @Override
    public JSONObject toJson(CustomerCardV1 object) throws JSONException {
      throw new UnsupportedOperationException();
    }
  }
}
