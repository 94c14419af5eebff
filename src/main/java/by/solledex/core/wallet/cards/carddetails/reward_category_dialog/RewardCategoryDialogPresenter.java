package by.solledex.core.wallet.cards.carddetails.reward_category_dialog;

import by.solledex.core.BasePresenter;
import by.solledex.core.Callback;
import by.solledex.core.wallet.cards.Option;

import java.util.List;

/**
 * Links the dialog to its model. Server results reach the view only through queued view
 * operations.
 */
class RewardCategoryDialogPresenter extends BasePresenter<RewardCategoryDialogFrag> {

    RewardCategoryDialogModel model;

    public RewardCategoryDialogPresenter(RewardCategoryDialogModel cardRewardOptionsDialogModel) {
        model = cardRewardOptionsDialogModel;
    }

    /**
     * Reports changes to the model, which passes them on to the server;
     *  on success they are handed to the view.
     * @param selectedCategoryOptions the options the user has selected
     */
    public void reportUsersSelectedRewardCategoryOptions(long cardId, final List<Option> selectedCategoryOptions) {
        model.reportSelectedCategoryOptions(cardId, selectedCategoryOptions, new Callback<List<Option>>() {
            @Override
            public void onCompleted(final List<Option> data) {
              // The update is queued instead of run directly, since the server may reply while the
              // view is detached.
              enqueueViewOperation(new Runnable() {
                  @Override
                  public void run() {
                      view.onChangesReported(data);
                  }
              });
            }
        });
    }
}
