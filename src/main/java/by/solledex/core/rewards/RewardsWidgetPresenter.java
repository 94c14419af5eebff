package by.solledex.core.rewards;

import by.solledex.core.BasePresenter;
import by.solledex.core.Callback;
import by.solledex.core.ViewMode;
import by.solledex.core.wallet.cards.CustomerCardDetails;
import by.solledex.core.wallet.cards.CustomerCardV1;

import java.util.List;

/**
 * Takes in the backend data which pertains to the user's rewards information, and reformats
 * them so that the Rewards Widget Tile can use it.
 */
class RewardsWidgetPresenter extends BasePresenter<RewardsWidgetFrag> {

    private static final CustomerCardV1.Mapper CARD_MAPPER = new CustomerCardV1.Mapper();
    private static final CustomerCardDetails.Mapper CARD_DETAILS_MAPPER = new CustomerCardDetails.Mapper();

    // the model by which this Rewards Tile will receive its data
    private RewardsModel model;

    /**
     * Constructor which binds the respective model to use for this presenter
     *
     * @param model the model which will hold the reward data
     */
    public RewardsWidgetPresenter(RewardsModel model) {
        this.model = model;
    }

    /**
     * Retrieves the user's cards linked, and the positive and negative rewards in their wallet.
     *
     * @param listener callback passed on to the model's requests
     */
    public void fetchDetailedRewards(final RewardsModel.RewardsCallback listener) {

        // This runs synchronously, so the presenter must already be attached or the view is not
        // set.
        view.setViewMode(ViewMode.LOADING);

        // pulls the user's linked cards
        model.fetchCustomerCardDetails(listener, new Callback<List<CustomerCardV1>>() {
            @Override
            public void onCompleted(List<CustomerCardV1> linkedCards) {
                // checks to ensure linked cards were retrieved
                if (linkedCards == null || linkedCards.isEmpty()) {
                    enqueueViewOperation(new Runnable() {
                        @Override
                        public void run() {
                            view.setViewMode(ViewMode.EMPTY);
                            view.onNoLinkedCardsAvailable();
                        }
                    });
                    return;
                }

                // iterates through each linked card
                for (int i = 0; i < linkedCards.size(); i++) {

                    // pulls the detail regarding the reward earnings and losses for the individual
                    // card
                    final CustomerCardV1 linkedCard = linkedCards.get(i);
                    model.fetchCardRewardsDetails(linkedCard.getId(), listener, new Callback<CardRewardDetail>() {
                        @Override
                        public void onCompleted(final CardRewardDetail cardDetailRewardMetrics) {
                            // View updates go through the queue rather than being applied directly
                            // from the callback.
                            enqueueViewOperation(new Runnable() {
                                @Override
                                public void run() {
                                    // The mode is set to NORMAL again for every card result, so
                                    // the first response ends the loading state.
                                    view.setViewMode(ViewMode.NORMAL);
                                    view.onCardRewardDetailsFetched(cardDetailRewardMetrics);
                                }
                            });
                        }
                    });
                }
            }
        });

    }

}
