/*
 * Supplies the offers screen with data and posts tier switches to the server. getBonuses fetches
 * every bonus through BonusModel, keeps those whose offer id matches the card's, and returns them
 * with the card's tiers. When BonusModel reports none, the tiers come back with an empty list.
 * toggleTierBonus sends a POST to the card's endpoint carrying one tier's state, then clears the
 * API cache from the completion callback.
 */
package by.solledex.core.tracker.offers;

import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.internet.Internet;
import by.solledex.core.other.Log;
import by.solledex.core.other.Util;
import by.solledex.core.tracker.Bonus;
import by.solledex.core.tracker.BonusModel;
import by.solledex.core.wallet.cards.CustomerCardDetails;
import by.solledex.core.wallet.cards.Tier;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BonusOffersModel {

  private static final String TAG = BonusOffersModel.class.getSimpleName();
  private WallabyApi api;
  private BonusModel bonusModel;
  private CustomerCardDetails customerCardDetails;

  public BonusOffersModel(
      WallabyApi api, BonusModel bonusModel, CustomerCardDetails customerCardDetails) {
    this.api = api;
    this.bonusModel = bonusModel;
    this.customerCardDetails = customerCardDetails;
  }

  public void getBonuses(final BonusOffersCallback callback) {
    bonusModel.getBonuses(new BonusModel.BonusCallback() {
      @Override public void onCompleted(List<Bonus> allBonuses) {
        // Removing through the iterator prunes the list received from BonusModel in place. For
        // example, with card offer id 7, bonuses for offers 7, 3 and 7 leave two entries.
        Iterator<Bonus> bonusIterator = allBonuses.iterator();
        while (bonusIterator.hasNext()) {
          Bonus bonus = bonusIterator.next();
          if (bonus.getOfferId() != customerCardDetails.getOfferId()) {
            bonusIterator.remove();
          }
        }
        callback.onCompleted(customerCardDetails.getTiers(), allBonuses);
      }

      @Override public void onNoBonuses() {
        // Collections.emptyList is immutable, so whoever receives signUps must not add to it.
        callback.onCompleted(customerCardDetails.getTiers(), Collections.<Bonus> emptyList());
      }
    });
  }

  public void toggleTierBonus(Tier tier) {
    Endpoint endpoint = EndpointDefs.CUSTOMER_CARD();
    endpoint.setUrlFields(customerCardDetails.getId());
    endpoint.setRequestMethod(Internet.REQ_METHOD.POST);
    endpoint.setExpectedStatus(Internet.STATUS.NO_CONTENT);

    try {
      JSONObject json = new JSONObject();
      // The body becomes {"tiers": [{cc_offer_tier_id, status, accept_time}]}. Status is 1 for
      // enabled and 0 for disabled, and accept_time is the current time in epoch milliseconds.
      json.put("cc_offer_tier_id", tier.getId());
      json.put("status", tier.isEnabled() ? 1 : 0);
      json.put("accept_time", (new Date()).getTime());

      JSONArray tiers = new JSONArray();
      tiers.put(json);

      endpoint.addJsonContent("tiers", tiers);

      api.getFromInternet(endpoint, new Runnable() {
        @Override public void run() {
          api.clearCache();
        }
      });
    } catch (JSONException e) {
      // A JSON error is only logged: no request is sent and the caller is not told.
      Log.e(TAG, Util.getStackTrace(e));
    }
  }

  public interface BonusOffersCallback {
    void onCompleted(List<Tier> tiers, List<Bonus> signUps);
  }
}
