/*
 * Sits between BonusOffersFrag and BonusOffersModel. It shows the loading state, asks the model
 * for tiers and sign-up bonuses, passes the result to the view through enqueueViewOperation, and
 * then restores normal mode. Tier toggles are forwarded to the model unchanged.
 */
package by.solledex.core.tracker.offers;

import by.solledex.core.BasePresenter;
import by.solledex.core.ViewMode;
import by.solledex.core.tracker.Bonus;
import by.solledex.core.wallet.cards.Tier;

import java.util.List;

public class BonusOffersPresenter extends BasePresenter<BonusOffersFrag> {

  private BonusOffersModel model;

  public BonusOffersPresenter(BonusOffersModel model) {
    this.model = model;
  }

  public void getBonuses() {
    view.setViewMode(ViewMode.LOADING);
    model.getBonuses(new BonusOffersModel.BonusOffersCallback() {
      @Override public void onCompleted(final List<Tier> tiers, final List<Bonus> signUps) {
        enqueueViewOperation(new Runnable() {
          @Override public void run() {
            view.showBonuses(tiers, signUps);
            view.setViewMode(ViewMode.NORMAL);
          }
        });
      }
    });
  }

  public void toggleTierBonus(Tier tier) {
    model.toggleTierBonus(tier);
  }
}
