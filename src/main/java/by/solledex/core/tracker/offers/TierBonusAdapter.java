/*
 * Lists the card's tiers, each with a description and a switch bound to the tier's enabled flag.
 * Flipping a switch writes the new state into the Tier object itself. It then calls
 * BonusOffersFrag.onTierBonusToggle, which passes the tier through the presenter to the model's
 * server request.
 */
package by.solledex.core.tracker.offers;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import by.solledex.core.R;
import by.solledex.core.wallet.cards.Tier;

import java.util.List;

public class TierBonusAdapter extends RecyclerView.Adapter<TierBonusAdapter.VHItem> {

  private List<Tier> tiers;
  private BonusOffersFrag bonusOffersFrag;

  public TierBonusAdapter(List<Tier> tiers, BonusOffersFrag bonusOffersFrag) {
    this.tiers = tiers;
    this.bonusOffersFrag = bonusOffersFrag;
  }

  @Override public VHItem onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View v = inflater.inflate(R.layout.list_item_bonus_offers_tier, parent, false);
    return new VHItem(v);
  }

  @Override public void onBindViewHolder(VHItem holder, int position) {
    final Tier tier = tiers.get(position);
    holder.description.setText(tier.getDescription());
    // The previous listener is detached before setChecked, so on a recycled row it cannot fire
    // for the tier the row showed before and post a change nobody made.
    holder.toggle.setOnCheckedChangeListener(null);
    holder.toggle.setChecked(tier.isEnabled());
    holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
        // The flag is set before the callback because the model reads tier.isEnabled() to build
        // the status it posts; reversing the order would send the old state.
        tier.setEnabled(enabled);
        bonusOffersFrag.onTierBonusToggle(tier);
      }
    });
  }

  @Override public int getItemCount() {
    return tiers.size();
  }

  static class VHItem extends RecyclerView.ViewHolder {

    public VHItem(View v) {
      super(v);
      // The views are looked up once per holder and reused on every later bind.
      description = (TextView) v.findViewById(R.id.bonus_offers_tier_description);
      toggle = (SwitchCompat) v.findViewById(R.id.bonus_offers_tier_toggle);
    }

    TextView description;
    SwitchCompat toggle;
  }
}
