/*
 * Shows a RecyclerView list of card reward summaries, one row per CardRewardDetail in arrival
 * order. addCardRewardDetails appends and clear empties the backing list, and each one redraws the
 * whole list through notifyDataSetChanged. onCreateViewHolder inflates a row and RewardsVHItem
 * looks up its child views once; onBindViewHolder then fills them with the card image, names,
 * formatted amounts and two progress bars that split 100 between earned and missed.
 */
package by.solledex.core.rewards;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import by.solledex.core.BaseApp;
import by.solledex.core.R;
import by.solledex.core.other.UtilsUi;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

class RewardsAdapter extends RecyclerView.Adapter<RewardsAdapter.RewardsVHItem> {
    private List<CardRewardDetail> cardRewardDetails = new ArrayList<>();

    public RewardsAdapter() {
    }

    @Override
    public RewardsAdapter.RewardsVHItem onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.list_item_card_rewards_details, parent, false);
        RewardsAdapter.RewardsVHItem viewHolder = new RewardsAdapter.RewardsVHItem(itemView);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(RewardsVHItem holder, int position) {
        CardRewardDetail cardRewardDetail = cardRewardDetails.get(position);

        // Picasso shows the missing_card drawable until the image at the card's URL has loaded
        // into the recycled ImageView.
        Picasso.with(BaseApp.getInstance())
                .load(cardRewardDetail.getV1ImageUrl())
                .placeholder(R.drawable.missing_card)
                .into(holder.cardImage);

        holder.cardName.setText(cardRewardDetail.getV1CardOfferName());
        holder.bankName.setText(cardRewardDetail.getV1ProviderName());
        holder.rewardsEarnedProgressBar.setProgress(0);
        holder.rewardsEarnedValue.setText("$0");
        holder.rewardsMissedProgressBar.setProgress(0);
        holder.rewardsMissedValue.setText("$0");

        double earnedProgress = 0;
        double missedProgress = 0;
        double earnedAmount = cardRewardDetail.getAmountEarned();
        double missedAmount = cardRewardDetail.getAmountMissed();

        holder.rewardsEarnedValue.setText(UtilsUi.currencyFormat.format(earnedAmount));
        holder.rewardsMissedValue.setText(UtilsUi.currencyFormat.format(missedAmount));

        // The split is computed only when the sum is positive, which avoids dividing by zero; with
        // nothing earned or missed both bars stay at 0. For example earned 30 and missed 10 give
        // 75 and 25.
        if (earnedAmount + missedAmount > 0) {
            earnedProgress = (earnedAmount / (earnedAmount + missedAmount)) * 100;
            missedProgress = (missedAmount / (earnedAmount + missedAmount)) * 100;
        }

        // The int cast truncates, so the two bars can sum to less than 100: earned 1 and missed 2
        // give 33.3 and 66.7, shown as 33 and 66.
        holder.rewardsEarnedProgressBar.setProgress((int) earnedProgress);
        holder.rewardsMissedProgressBar.setProgress((int) missedProgress);
    }

    @Override
    public int getItemCount() {
        return cardRewardDetails.size();
    }

    /**
     * Each added detail becomes the last row, so rows appear in the order results are delivered.
     */
    void addCardRewardDetails(CardRewardDetail cardRewardDetail) {
        cardRewardDetails.add(cardRewardDetail);
        notifyDataSetChanged();
    }

    public void clear() {
        cardRewardDetails.clear();
        notifyDataSetChanged();
    }

    /**
     * Holds the row's views, found once per inflated row; the image and names sit inside
     * list_card_transaction_container and the bars and amounts inside
     * list_item_reward_metric_container.
     */
    static class RewardsVHItem extends RecyclerView.ViewHolder {
        LinearLayout listItemRewardContainer;
        ImageView cardImage;
        TextView cardName;
        TextView bankName;
        ProgressBar rewardsEarnedProgressBar;
        ProgressBar rewardsMissedProgressBar;
        TextView rewardsEarnedValue;
        TextView rewardsMissedValue;

        public RewardsVHItem(View itemView) {
            super(itemView);
            listItemRewardContainer = (LinearLayout) itemView.findViewById(R.id.list_item_reward_container);
            cardImage = (ImageView) itemView.findViewById(R.id.list_card_transaction_container).findViewById(R.id.transaction_history_card_image);
            cardName = (TextView) itemView.findViewById(R.id.list_card_transaction_container).findViewById(R.id.transaction_history_card_name);
            bankName = (TextView) itemView.findViewById(R.id.list_card_transaction_container).findViewById(R.id.transaction_history_bank_name);
            View metricsContainer = itemView.findViewById(R.id.list_item_reward_metric_container);
            rewardsEarnedProgressBar = (ProgressBar) metricsContainer.findViewById(R.id.reward_earned_progress);
            rewardsMissedProgressBar = (ProgressBar) metricsContainer.findViewById(R.id.reward_missed_progress);
            rewardsEarnedValue = (TextView) metricsContainer.findViewById(R.id.reward_earned_value);
            rewardsMissedValue = (TextView) metricsContainer.findViewById(R.id.reward_missed_value);
        }
    }
}
