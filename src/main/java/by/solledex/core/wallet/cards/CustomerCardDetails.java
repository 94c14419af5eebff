/*
 * Holds the full detail record of one customer card, built from server JSON by the nested Mapper
 * and passed between Android components as a Parcelable. Mapper.fromJson fills the fields directly
 * through the private no-argument constructor. It hands the snapshot, and each element of the
 * tiers, reward_options, custom_reward_units and metrics arrays, to the static per-type mappers.
 * The Parcel constructor and writeToParcel must keep the same field order, and toJson writes back
 * under the same keys fromJson reads.
 */
package by.solledex.core.wallet.cards;

import android.os.Parcel;
import android.os.Parcelable;

import by.solledex.core.datastore.JsonMappable;
import by.solledex.core.searchcards.CardV4;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Customer-card data object containing all relevant information regarding a
 * customer's card.
 */
public class CustomerCardDetails implements Parcelable {
  /**
   * These mappers are created once and shared by every fromJson call rather than built again for
   * each card.
   */
  private static final Tier.Mapper TIER_MAPPER = new Tier.Mapper();
  private static final CustomerCardDetailSnapshot.Mapper SNAPSHOT_MAPPER =
      new CustomerCardDetailSnapshot.Mapper();
  private static final CustomRewardUnit.Mapper CUSTOM_REWARD_UNIT_MAPPER =
      new CustomRewardUnit.Mapper();
  private static final RewardOption.Mapper REWARD_OPTION_MAPPER =
      new RewardOption.Mapper();
  private static final Metric.Mapper METRIC_MAPPER = new Metric.Mapper();

  private long id;
  private int offerId;
  private String offerName;
  private String bankId;
  private String providerName;
  private String cardId;
  private String imageUrl;
  private String offerDescription;
  private CardV4.RewardType rewardType;
  private CustomerCardDetailSnapshot snapshot;
  /**
   * The lists start empty so fromJson can append to them directly; the Parcel constructor replaces
   * them with freshly created lists.
   */
  private List<Tier> tiers = new ArrayList<>();
  private List<RewardOption> rewardOptions = new ArrayList<>();
  private List<CustomRewardUnit> customRewardUnits = new ArrayList<>();
  private List<Metric> metrics = new ArrayList<>();
  private long providerAccountId;
  private long providerLoginId;

  /**
   * Used only by Mapper.fromJson, which assigns every field itself.
   */
  private CustomerCardDetails() {

  }

  /**
   * Reads fields in exactly the order writeToParcel writes them. offerDescription comes right
   * after offerName and before bankId, unlike the field declarations, so a new field must be added
   * at the same position in both methods.
   */
  protected CustomerCardDetails(Parcel in) {
    id = in.readLong();
    offerId = in.readInt();
    offerName = in.readString();
    offerDescription = in.readString();
    bankId = in.readString();
    imageUrl = in.readString();
    providerName = in.readString();
    cardId = in.readString();
    // The reward type travels as its integer id and is turned back into the enum value here,
    // mirroring the id written in writeToParcel.
    rewardType = CardV4.RewardType.getRewardTypeById(in.readInt());
    // Passing the snapshot class's loader lets readParcelable find CustomerCardDetailSnapshot when
    // unmarshalling.
    snapshot = in.readParcelable(CustomerCardDetailSnapshot.class.getClassLoader());
    // Each typed list is rebuilt through its element type's CREATOR to match the writeTypedList
    // calls. The four lists must be read in the order tiers, reward options, custom reward units,
    // metrics.
    tiers = in.createTypedArrayList(Tier.CREATOR);
    rewardOptions = in.createTypedArrayList(RewardOption.CREATOR);
    customRewardUnits = in.createTypedArrayList(CustomRewardUnit.CREATOR);
    metrics = in.createTypedArrayList(Metric.CREATOR);
    providerAccountId = in.readLong();
    providerLoginId = in.readLong();
  }

  public long getId() {
    return id;
  }

  public int getOfferId() {
    return offerId;
  }

  public String getOfferName() {
    return offerName;
  }

  public String getOfferDescription() {
    return offerDescription;
  }

  public String getBankId() {
    return bankId;
  }

  public String getProviderName() {
    return providerName;
  }

  public String getCardId() {
    return cardId;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public CardV4.RewardType getRewardType() {
    return rewardType;
  }

  /**
   * Returns the internal list itself, so a caller that changes it changes this card.
   */
  public List<Tier> getTiers() {
    return tiers;
  }

  public List<RewardOption> getRewardOptions() {
    return rewardOptions;
  }

  public CustomerCardDetailSnapshot getSnapshot() {
    return snapshot;
  }

  public List<CustomRewardUnit> getCustomRewardUnits() {
    return customRewardUnits;
  }

  public long getProviderAccountId() {
    return providerAccountId;
  }

  public long getProviderLoginId() {
    return providerLoginId;
  }

  public List<Metric> getMetrics() {
    return metrics;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeLong(id);
    parcel.writeInt(offerId);
    parcel.writeString(offerName);
    parcel.writeString(offerDescription);
    parcel.writeString(bankId);
    parcel.writeString(imageUrl);
    parcel.writeString(providerName);
    parcel.writeString(cardId);
    parcel.writeInt(rewardType.getRewardTypeIdValue());
    // The flags received are passed through unchanged to the snapshot's own writeToParcel.
    parcel.writeParcelable(snapshot, i);
    parcel.writeTypedList(tiers);
    parcel.writeTypedList(rewardOptions);
    parcel.writeTypedList(customRewardUnits);
    parcel.writeTypedList(metrics);
    parcel.writeLong(providerAccountId);
    parcel.writeLong(providerLoginId);
  }

  public static final Parcelable.Creator<CustomerCardDetails> CREATOR =
      new Parcelable.Creator<CustomerCardDetails>() {
        @Override
        public CustomerCardDetails createFromParcel(Parcel in) {
          return new CustomerCardDetails(in);
        }

        @Override
        public CustomerCardDetails[] newArray(int size) {
          return new CustomerCardDetails[size];
        }
      };

  //=============================================================================
  //=============================================================================
  //============                       MAPPER                      ==============
  //=============================================================================
  //=============================================================================

  public static class Mapper implements JsonMappable<CustomerCardDetails> {
    /**
     * Missing scalar keys fall back to org.json defaults: 0 for the numeric ids and the empty
     * string for text fields. The snapshot key is read with getJSONObject, which throws
     * JSONException when it is absent or not an object, so the whole card then fails to map.
     */
    @Override
    public CustomerCardDetails fromJson(JSONObject jsonObject) throws JSONException {
      CustomerCardDetails customerCardDetails = new CustomerCardDetails();

      customerCardDetails.id = jsonObject.optLong("id");
      customerCardDetails.offerId = jsonObject.optInt("cc_offer_id");
      customerCardDetails.offerName = jsonObject.optString("cc_offer_name");
      customerCardDetails.offerDescription = jsonObject.optString("cc_offer_description");
      customerCardDetails.bankId = jsonObject.optString("bank_id");
      customerCardDetails.providerName = jsonObject.optString("cc_provider_name");
      customerCardDetails.cardId = jsonObject.optString("card_id");
      customerCardDetails.imageUrl = jsonObject.optString("cc_offer_image_url");
      // A missing cc_offer_reward_type_id reaches getRewardTypeById as 0.
      customerCardDetails.rewardType = CardV4.RewardType.getRewardTypeById(
          jsonObject.optInt("cc_offer_reward_type_id"));
      customerCardDetails.snapshot = SNAPSHOT_MAPPER.fromJson(jsonObject.getJSONObject("snapshot"));

      // Elements are mapped in array order and appended to the list created by the field
      // initializer, so the card keeps the server's ordering.
      JSONArray tiersArray = jsonObject.optJSONArray("tiers");
      for (int i = 0; i < tiersArray.length(); i++) {
        Tier tier = TIER_MAPPER.fromJson(tiersArray.optJSONObject(i));
        customerCardDetails.tiers.add(tier);
      }

      JSONArray rewardOptionsArray = jsonObject.optJSONArray("reward_options");
      for (int i = 0; i < rewardOptionsArray.length(); i++) {
        RewardOption rewardOption =
            REWARD_OPTION_MAPPER.fromJson(rewardOptionsArray.optJSONObject(i));
        customerCardDetails.rewardOptions.add(rewardOption);
      }

      JSONArray customRewardUnitArray = jsonObject.optJSONArray("custom_reward_units");
      for (int i = 0; i < customRewardUnitArray.length(); i++) {
        CustomRewardUnit rewardUnit =
            CUSTOM_REWARD_UNIT_MAPPER.fromJson(customRewardUnitArray.optJSONObject(i));
        customerCardDetails.customRewardUnits.add(rewardUnit);
      }

      JSONArray metricsArray = jsonObject.optJSONArray("metrics");
      for (int i = 0; i < metricsArray.length(); i++) {
        Metric metric = METRIC_MAPPER.fromJson(metricsArray.optJSONObject(i));
        customerCardDetails.metrics.add(metric);
      }

      // Both provider ids become 0 when their keys are absent.
      customerCardDetails.providerAccountId = jsonObject.optLong("provider_account_id");
      customerCardDetails.providerLoginId = jsonObject.optLong("provider_login_id");

      return customerCardDetails;
    }

    @Override
    public JSONObject toJson(CustomerCardDetails card) throws JSONException {
      JSONObject jsonObject = new JSONObject();

      jsonObject.put("id", card.getId());
      jsonObject.put("cc_offer_id", card.getOfferId());
      jsonObject.put("cc_offer_name", card.getOfferName());
      jsonObject.put("cc_offer_description", card.getOfferDescription());
      jsonObject.put("bank_id", card.getBankId());
      jsonObject.put("cc_provider_name", card.getProviderName());
      jsonObject.put("card_id", card.getCardId());
      jsonObject.put("cc_offer_image_url", card.getImageUrl());
      // Like writeToParcel, this needs a non-null reward type.
      jsonObject.put("cc_offer_reward_type_id", card.getRewardType().getRewardTypeIdValue());
      jsonObject.put("snapshot", card.getSnapshot());
      jsonObject.put("tiers", card.getTiers());
      jsonObject.put("reward_options", card.getRewardOptions());
      jsonObject.put("custom_reward_units", card.getCustomRewardUnits());
      jsonObject.put("metrics", card.getMetrics());
      // Both provider ids are written under the keys fromJson reads them from.
      jsonObject.put("provider_account_id", card.providerAccountId);
      jsonObject.put("provider_login_id", card.providerLoginId);

      return jsonObject;
    }
  }
}
