/*
 * Describes one reward choice of a card offer, including its list of Option entries, read from
 * JSON by the nested Mapper and carried through Parcels. The options list is parcelled with
 * writeList and readList rather than the typed-list methods used for the scalar-free lists
 * elsewhere.
 */
package by.solledex.core.wallet.cards;

import android.os.Parcel;
import android.os.Parcelable;

import by.solledex.core.datastore.JsonMappable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class RewardOption implements Parcelable {
  private long ccOfferRewardId;
  private int reward;
  private int rewardTypeId;
  private String description;
  private int min;
  private int max;
  /**
   * Initialised at declaration so that readList in the Parcel constructor has a list to append
   * into, because the initializer runs before the constructor body.
   */
  private List<Option> options = new ArrayList<>();

  public RewardOption() {

  }

  /**
   * Reads in the same order writeToParcel writes: reward id, reward, reward type id, description,
   * min, max, then options.
   */
  protected RewardOption(Parcel in) {
    ccOfferRewardId = in.readLong();
    reward = in.readInt();
    rewardTypeId = in.readInt();
    description = in.readString();
    min = in.readInt();
    max = in.readInt();
    // readList fills the existing options list in place, using Option's class loader to rebuild
    // each element.
    in.readList(options, Option.class.getClassLoader());
  }

  public long getCcOfferRewardId() {
    return ccOfferRewardId;
  }

  public int getReward() {
    return reward;
  }

  public int getRewardTypeId() {
    return rewardTypeId;
  }

  public String getDescription() {
    return description;
  }

  public int getMin() {
    return min;
  }

  public int getMax() {
    return max;
  }

  public List<Option> getOptions() {
    return options;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeLong(ccOfferRewardId);
    parcel.writeInt(reward);
    parcel.writeInt(rewardTypeId);
    parcel.writeString(description);
    parcel.writeInt(min);
    parcel.writeInt(max);
    parcel.writeList(options);
  }

  public static final Parcelable.Creator<RewardOption> CREATOR =
      new Parcelable.Creator<RewardOption>() {
        
    @Override
    public RewardOption createFromParcel(Parcel in) {
      return new RewardOption(in);
    }

    @Override
    public RewardOption[] newArray(int size) {
      return new RewardOption[size];
    }
  };

  public  static class Mapper implements JsonMappable<RewardOption> {

    @Override
    public RewardOption fromJson(JSONObject jsonObject) throws JSONException {
      RewardOption rewardOption = new RewardOption();

      rewardOption.ccOfferRewardId = jsonObject.optLong("cc_offer_reward_id");
      rewardOption.reward = jsonObject.optInt("reward");
      rewardOption.rewardTypeId = jsonObject.optInt("reward_type_id");
      rewardOption.description = jsonObject.optString("description");
      rewardOption.min = jsonObject.optInt("min");
      rewardOption.max = jsonObject.optInt("max", 0);

      List<Option> optionsList = new ArrayList<>();

      // The options array is looked up again on every pass; an empty array leaves the option list
      // empty.
      for (int i = 0; i < jsonObject.getJSONArray("options").length(); i++) {
        JSONObject optionItem = jsonObject.getJSONArray("options").getJSONObject(i);

        // Each option copies six fields through setters, and missing keys in an option yield 0 or
        // the empty string.
        Option option = new Option();
        option.setCcOfferRewardOptionId(optionItem.optLong("cc_offer_reward_option_id"));
        option.setName(optionItem.optString("name"));
        option.setDescription(optionItem.optString("description"));
        option.setStartTime(optionItem.optLong("start_time"));
        option.setEndTime(optionItem.optLong("end_time"));
        option.setStatus(optionItem.optInt("status"));
        optionsList.add(option);
      }

      // Replaces the list created at declaration with the newly built one.
      rewardOption.options = optionsList;

      return rewardOption;
    }

    @Override
    public JSONObject toJson(RewardOption object) throws JSONException {
      return null;
    }
  }
}
