/*
 * Drives the rewards screen: fetchRewards puts the view in LOADING mode, asks the model for linked
 * cards, and then either switches to EMPTY and shows the no-cards layout or starts one detail
 * request per linked card. Every view change is wrapped in a Runnable handed to
 * enqueueViewOperation from BasePresenter.
 */
package by.solledex.core.rewards;

import by.solledex.core.BasePresenter;
import by.solledex.core.Callback;
import by.solledex.core.ViewMode;
import by.solledex.core.wallet.cards.CustomerCardV1;

import java.util.List;

class RewardsPresenter extends BasePresenter<RewardsFrag> {
    RewardsModel model;

    public RewardsPresenter(RewardsModel model) {
        this.model = model;
    }

    public void fetchRewards(final RewardsModel.RewardsCallback listener) {
        view.setViewMode(ViewMode.LOADING);
        model.fetchCustomerCardDetails(listener, new Callback<List<CustomerCardV1>>() {
            @Override
            public void onCompleted(final List<CustomerCardV1> linkedCards) {
                if (linkedCards.isEmpty()) {
                    //No linked cards. Just show the empty view.
                    enqueueViewOperation(new Runnable() {
                        @Override
                        public void run() {
                            view.setViewMode(ViewMode.EMPTY);
                            view.onNoLinkedCardsAvailable();
                        }
                    });
                } else {
                    //Get the reward details for the linked card.
                    for (int i = 0; i < linkedCards.size(); i++) {
                        CustomerCardV1 linkedCard = linkedCards.get(i);
                        // Each delivered summary sets NORMAL mode and adds a row, so the first
                        // result ends the loading state and rows show up in the order the
                        // callbacks arrive, which need not match the sorted card order.
                        model.fetchCardRewardsDetails(linkedCard.getId(), listener, new Callback<CardRewardDetail>() {
                            @Override
                            public void onCompleted(final CardRewardDetail cardDetailRewardMetrics) {
                                enqueueViewOperation(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.setViewMode(ViewMode.NORMAL);
                                        view.onCardRewardDetailsFetched(cardDetailRewardMetrics);
                                    }
                                });

                            }
                        });

                    }
                }
            }
        });
    }
}
