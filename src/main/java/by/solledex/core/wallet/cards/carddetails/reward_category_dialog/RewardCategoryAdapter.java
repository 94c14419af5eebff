/*
 * Drives a two-step checkbox list: it first lists each RewardOption by description, and checking
 * one switches the same list to that option's sub-Options, where the user may pick up to the
 * option's max. descriptionsArray holds the texts for whichever level is shown and sets the item
 * count. currentDisplayMode tells onBindViewHolder and the checkbox listener which level they act
 * on. selectedRewardOption and selectedOptions are the shared state the dialog reads back through
 * hasFinishedSelectingRewardOptions and getselectedRewardOptions. The listener is told the chosen
 * option's max before the list is rebuilt.
 */
package by.solledex.core.wallet.cards.carddetails.reward_category_dialog;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import by.solledex.core.BaseApp;
import by.solledex.core.R;
import by.solledex.core.wallet.cards.Option;
import by.solledex.core.wallet.cards.RewardOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the reward option list shown in {@link RewardCategoryDialogFrag}.
 */
public class RewardCategoryAdapter extends RecyclerView.Adapter<RewardCategoryAdapter.RewardOptionsVH> {

    /**
     * Texts shown in the rows; its length is the item count, so replacing the array changes how
     * many rows the list has.
     */
    private String[] descriptionsArray;
    /**
     * Null until the user checks a row in RewardOption mode; every sub-option lookup by position
     * goes through it.
     */
    private RewardOption selectedRewardOption;
    /**
     * Starts at the top level; only resetDescriptionsArrayBySelectedRewardOption moves it to
     * sub-options, and nothing here moves it back.
     */
    private DisplayMode currentDisplayMode = DisplayMode.RewardOption;
    private List<RewardOption> initialRewardOptions = new ArrayList<>();
    //the list shows either RewardOptions or the Options of the selected RewardOption, depending on the display mode.
    private List<Option> selectedOptions = new ArrayList<>();
    private ItemClickListener listener;
    private String cardId;

    /**
     * Fills descriptionsArray in list order, so row i describes initialRewardOptions.get(i), which
     * the checkbox listener relies on when it maps a position back to an option.
     */
    public RewardCategoryAdapter(ItemClickListener cardRewardOptionsDialogFrag, List<RewardOption> rewardOptions, String cardId) {
        listener = cardRewardOptionsDialogFrag;
        initialRewardOptions = rewardOptions;
        this.cardId = cardId;
        descriptionsArray = new String[rewardOptions.size()];
        for (int i = 0; i < rewardOptions.size(); i++) {
            descriptionsArray[i] = rewardOptions.get(i).getDescription();
        }
    }

    /**
     * @return the options the user has selected
     */
    public List<Option> getselectedRewardOptions() {
        return selectedOptions;
    }

    /**
     * Worked case: with max 2, one selected option gives false and two give true; before any
     * RewardOption is chosen it is always false.
     */
    public boolean hasFinishedSelectingRewardOptions() {
        return selectedRewardOption != null && selectedOptions.size() == selectedRewardOption.getMax();
    }

    /**
     * Swaps the rows for the sub-option descriptions of the given option and redraws the whole
     * list, since the item count can change.
     */
    void resetDescriptionsArrayBySelectedRewardOption(RewardOption selectedRewardOption) {
        descriptionsArray = new String[selectedRewardOption.getOptions().size()];
        List<Option> optionsToDescribe = selectedRewardOption.getOptions();
        for (int i = 0; i < optionsToDescribe.size(); i++) {
            descriptionsArray[i] = optionsToDescribe.get(i).getDescription();
        }
        currentDisplayMode = DisplayMode.SelectedRewardOptionSubOption;
        notifyDataSetChanged();
    }

    @Override
    public RewardOptionsVH onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.list_item_reward_option_description, parent, false);
        RewardOptionsVH holder = new RewardOptionsVH(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RewardOptionsVH holder, int position) {
        String description = descriptionsArray[position];
        holder.checkBox.setText(description);

        boolean checkedState = false;
        // In option mode, options the server already marks with status 1 start checked and are
        // added to the selection once. Options the user has already chosen also start checked.
        if (currentDisplayMode.equals(DisplayMode.SelectedRewardOptionSubOption)) {
            if (selectedRewardOption.getOptions().get(position).getStatus() == 1
                    || selectedOptions.contains(selectedRewardOption.getOptions().get(position))) {
                checkedState = true;
            } else {
                checkedState = false;
            }

            if (checkedState && !selectedOptions.contains(selectedRewardOption.getOptions().get(position)))
                selectedOptions.add(selectedRewardOption.getOptions().get(position));
        }

        // The listener is cleared before setChecked so the recycled holder's previous listener
        // does not react to this programmatic state change.
        holder.checkBox.setOnCheckedChangeListener(null);
        // In RewardOption mode checkedState stays false, so top-level rows always render
        // unchecked.
        holder.checkBox.setChecked(checkedState);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (currentDisplayMode.equals(DisplayMode.RewardOption) && isChecked == true) {
                    // getAdapterPosition is read at click time rather than the bound position, so
                    // it matches the row the user actually tapped.
                    selectedRewardOption = initialRewardOptions.get(holder.getAdapterPosition());
                    listener.onDoneWithCategory(selectedRewardOption.getMax());
                    resetDescriptionsArrayBySelectedRewardOption(selectedRewardOption);
                } else if (currentDisplayMode.equals(DisplayMode.SelectedRewardOptionSubOption)) {
                    Option selectedSubOption = selectedRewardOption.getOptions().get(holder.getAdapterPosition());
                    holder.checkBox.setChecked(isChecked);
                    if (isChecked) {

                        // Worked case: with max 2 and two options already selected, checking a
                        // third gives 2 + 1 > 2, so the box is unchecked again and a toast asks
                        // the user to remove one.
                        if (selectedOptions.size() + 1 > selectedRewardOption.getMax() && !selectedOptions.contains(selectedSubOption)) {
                            holder.checkBox.setChecked(false);
                            String unselectPrompt = "Please remove a category selection to choose a new one.";
                            Toast.makeText(BaseApp.getInstance().getApplicationContext(), unselectPrompt, Toast.LENGTH_SHORT).show();
                        } else if (selectedOptions.size() + 1 <= selectedRewardOption.getMax() && !selectedOptions.contains(selectedSubOption)) {
                            selectedOptions.add(selectedRewardOption.getOptions().get(holder.getAdapterPosition()));
                        }
                    } else {
                        // Unchecking removes the option from the selection; remove leaves the list
                        // unchanged when the option was not in it.
                        if (selectedOptions.size() > 0) {
                            selectedOptions.remove(selectedSubOption);
                        }
                    }

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return descriptionsArray.length;
    }

    /**
     * Row holder; its CheckBox carries both the description text and the selection state.
     */
    class RewardOptionsVH extends RecyclerView.ViewHolder {

        CheckBox checkBox; //checkbox that also shows the description text

        public RewardOptionsVH(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.reward_option_checkbox);
        }
    }

    /**
     * RewardOption lists the top-level choices; SelectedRewardOptionSubOption lists the Options of
     * selectedRewardOption.
     */
    private enum DisplayMode {
        RewardOption, SelectedRewardOptionSubOption
    }

    /**
     * Implemented by the dialog, which receives the chosen option's max so it can prompt for that
     * many selections.
     */
    public interface ItemClickListener {
        void onDoneWithCategory(int max);
    }
}
