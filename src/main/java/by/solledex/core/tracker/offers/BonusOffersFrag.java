/*
 * Shows a loyalty card's offers in two non-scrolling lists: tier bonuses, each with an on/off
 * switch, and sign-up bonuses, which open an editor when tapped. The card details come in as a
 * parcelable argument and are read when the content view is built. A presenter is created at that
 * point over a model that shares the API instance. The presenter attaches on each start, loads
 * bonuses and hands them back through showBonuses, and detaches on stop. The toolbar menu and an
 * in-page button both add sign-up bonuses through addSignUpBonus.
 */
package by.solledex.core.tracker.offers;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.ScrollableBaseFrag;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.tracker.Bonus;
import by.solledex.core.tracker.BonusModel;
import by.solledex.core.tracker.add.BonusAddFrag;
import by.solledex.core.tracker.edit.BonusEditFrag;
import by.solledex.core.ui.NonScrollableLinearLayoutManager;
import by.solledex.core.ui.SpacingItemDecoration;
import by.solledex.core.wallet.cards.CustomerCardDetails;
import by.solledex.core.wallet.cards.Tier;

import java.util.List;

public class BonusOffersFrag extends ScrollableBaseFrag {

  private RecyclerView tierBonuses;
  private RecyclerView signUpBonuses;
  private TextView noSignUps;

  private BonusOffersPresenter presenter;
  private CustomerCardDetails customerCardDetails;

  /**
   * Stores the card details under the same key that setScrollableContentView reads back; without
   * these arguments getArguments returns null and that read fails.
   */
  public static BonusOffersFrag newInstance(CustomerCardDetails customerCardDetails) {
    Bundle b = new Bundle();
    b.putParcelable("customer_card_details", customerCardDetails);
    BonusOffersFrag f = new BonusOffersFrag();
    f.setArguments(b);
    return f;
  }

  @Override
  public void setScrollableContentView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.frag_bonus_offers, container);

    customerCardDetails = getArguments().getParcelable("customer_card_details");

    setTitle(getString(R.string.bonus_offers));
    setNavigationMode(NavigationMode.BACK);
    setMenu(R.menu.add_bonus);
    setMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
      @Override public boolean onMenuItemClick(MenuItem item) {
        addSignUpBonus();
        return true;
      }
    });

    tierBonuses = (RecyclerView) v.findViewById(R.id.bonus_offers_tier_bonuses);
    tierBonuses.setLayoutManager(new NonScrollableLinearLayoutManager(getContext()));
    tierBonuses.addItemDecoration(new SpacingItemDecoration(getContext(), 16));

    signUpBonuses = (RecyclerView) v.findViewById(R.id.bonus_offers_sign_up_bonuses);
    signUpBonuses.setLayoutManager(new NonScrollableLinearLayoutManager(getContext()));
    signUpBonuses.addItemDecoration(new SpacingItemDecoration(getContext(), 16));

    noSignUps = (TextView) v.findViewById(R.id.bonus_offers_no_sign_ups);

    v.findViewById(R.id.bonus_offers_add_sign_up).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        addSignUpBonus();
      }
    });

    // Both models get the same WallabyApi.getApi() result. onStart uses the presenter created
    // here, so this method must run before it.
    BonusModel bonusModel = new BonusModel(WallabyApi.getApi());
    BonusOffersModel model = new BonusOffersModel(WallabyApi.getApi(), bonusModel, customerCardDetails);
    presenter = new BonusOffersPresenter(model);
  }

  @Override
  public void onStart() {
    super.onStart();
    // The presenter is attached before loading because its getBonuses puts the view into LOADING
    // mode at once; bonuses are reloaded on every start.
    presenter.attach(this);
    presenter.getBonuses();
  }

  @Override
  public void onStop() {
    super.onStop();
    presenter.detach();
  }

  /**
   * An empty tier list hides its list entirely, while an empty sign-up list swaps its list for the
   * noSignUps message. Each call builds new adapters, so a reload replaces the rows instead of
   * merging them.
   */
  public void showBonuses(List<Tier> tiers, List<Bonus> signUps) {
    if (tiers.isEmpty()) {
      tierBonuses.setVisibility(View.GONE);
    } else {
      tierBonuses.setVisibility(View.VISIBLE);
      tierBonuses.setAdapter(new TierBonusAdapter(tiers, this));
    }

    if (signUps.isEmpty()) {
      noSignUps.setVisibility(View.VISIBLE);
      signUpBonuses.setVisibility(View.GONE);
    } else {
      noSignUps.setVisibility(View.GONE);
      signUpBonuses.setVisibility(View.VISIBLE);
      signUpBonuses.setAdapter(new SignUpBonusAdapter(signUps, this));
    }
  }

  /**
   * TierBonusAdapter calls this after setting the tier's new enabled flag, which the model reads
   * to build the request.
   */
  public void onTierBonusToggle(Tier tier) {
    presenter.toggleTierBonus(tier);
  }

  public void onSignUpBonusClick(Bonus bonus) {
    getNavigator().navigateTo(BonusEditFrag.newInstance(bonus), true);
  }

  /**
   * A provider account id of 0 gets an OK-only dialog and no navigation; any other id opens the
   * add screen for this card.
   */
  private void addSignUpBonus() {
    if (customerCardDetails.getProviderAccountId() == 0) {
      new AlertDialog.Builder(getContext(), R.style.DialogTheme)
          .setTitle(R.string.bonus_card_connect_title)
          .setMessage(R.string.bonus_card_connect_message)
          .setPositiveButton(android.R.string.ok, null)
          .show();
    } else {
      getNavigator().navigateTo(BonusAddFrag.newInstance(customerCardDetails), true);
    }
  }
}
