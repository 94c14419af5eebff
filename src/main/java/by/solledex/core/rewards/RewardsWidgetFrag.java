package by.solledex.core.rewards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import by.solledex.core.R;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.home.WidgetListFrag;
import by.solledex.core.other.UtilsUi;
import by.solledex.core.wallet.WalletFrag;

/**
 * A Fragment which manages setting up the dashboard tile for loyalty rewards
 * information.
 */

public class RewardsWidgetFrag extends WidgetListFrag implements RewardsModel.RewardsCallback {


    RewardsWidgetPresenter presenter;
    View rootView, rewardMetricSumView;
    private ProgressBar rewardEarnedProgress, rewardMissedProgress;
    private TextView rewardEarnedAmount, rewardMissedAmount;


    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.setContentView(inflater, parent, savedInstanceState);
        rootView = inflater.inflate(R.layout.frag_rewards_widget, parent);
        rewardMetricSumView = rootView.findViewById(R.id.list_item_reward_metric_container);

        // sets up the text and behavior for the tile header
        setTitle(getString(R.string.rewards));
        setSubtitle(getString(R.string.estimate_90_days));
        setSimpleEmptyText(getString(R.string.something_went_wrong));
        setButtonActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNavigator().navigateTo(new RewardsFrag(), true);
            }
        });

        // initializes the model which will hold the rewards data
        RewardsModel model = new RewardsModel(WallabyApi.getApi());

        // finds the views which later will display the rewards data
        rewardEarnedProgress = (ProgressBar) rewardMetricSumView.findViewById(R.id.reward_earned_progress);
        rewardEarnedAmount = (TextView) rewardMetricSumView.findViewById(R.id.reward_earned_value);
        rewardMissedProgress = (ProgressBar) rewardMetricSumView.findViewById(R.id.reward_missed_progress);
        rewardMissedAmount = (TextView) rewardMetricSumView.findViewById(R.id.reward_missed_value);

        // creates the actual presenter associated with this fragment
        presenter = new RewardsWidgetPresenter(model);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Attach must come before the fetch, since the presenter uses the attached view straight
        // away.
        presenter.attach(this);

        // clears and retrieves the new data to display on the view
        clearRewardsView();
        presenter.fetchDetailedRewards(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detach();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onNoLinkedCardsAvailable() {
        // fires if there are no cards in the user's wallet, to display the user flow necessary
        // to get to a positive reward metric display
        setButtonActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the wallet is empty, the header button goes to the wallet screen instead of
                // the rewards screen.
                getNavigator().navigateTo(WalletFrag.create(WalletFrag.BANKS), true);
            }
        });
        setSimpleEmptyView(R.layout.frag_rewards_widget_empty);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCardRewardDetailsFetched(CardRewardDetail cardRewardsDetail) {
        // displays the premiums earned and missed on individual cards and across each user's
        // wallet in the tile's listitem
        double earnedAmount = Double.valueOf(rewardEarnedAmount.getText().toString().substring(1).replaceAll(",", ""));
        // The running totals are read back from the displayed text: the first character (the
        // currency sign) is dropped and thousands commas removed, so "$1,234.50" becomes 1234.50.
        // This only parses if the formatter writes a one-character prefix and no other grouping
        // marks.
        earnedAmount += cardRewardsDetail.getAmountEarned();
        double missedAmount = Double.valueOf(rewardMissedAmount.getText().toString().substring(1).replaceAll(",", ""));
        missedAmount += cardRewardsDetail.getAmountMissed();

        rewardEarnedAmount.setText(UtilsUi.currencyFormat.format(earnedAmount));
        rewardMissedAmount.setText(UtilsUi.currencyFormat.format(missedAmount));

        double earnedProgress = 0, missedProgress = 0;

        // computes the progress of the earned and missed rewards bars
        if ((earnedAmount + missedAmount) > 0) {
            if (earnedAmount > 0) {
                // The bar shows the running share of the totals, e.g. earned 30 of 30+70 gives 30.
                earnedProgress = ((earnedAmount / (earnedAmount + missedAmount)) * 100);
            } else {
                // With nothing earned yet the bar keeps its current value instead of being
                // recomputed.
                earnedProgress = rewardEarnedProgress.getProgress();
            }
            if (missedAmount > 0) {
                missedProgress = ((missedAmount / (earnedAmount + missedAmount)) * 100);
            } else {
                missedProgress = rewardMissedProgress.getProgress();
            }
        }

        // Progress is truncated toward zero, so 29.9 shows as 29.
        rewardEarnedProgress.setProgress((int) earnedProgress);
        rewardMissedProgress.setProgress((int) missedProgress);
    }

    private void clearRewardsView() {
        rewardEarnedProgress.setProgress(0);
        // These texts must keep the "$0" shape, since onCardRewardDetailsFetched strips the first
        // character and parses the rest.
        rewardEarnedAmount.setText("$0");
        rewardMissedProgress.setProgress(0);
        rewardMissedAmount.setText("$0");
    }
}
