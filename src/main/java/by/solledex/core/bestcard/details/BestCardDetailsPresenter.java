/*
 * Drives BestCardDetailsFrag for both the first load and a recipe change. Each path sets LOADING,
 * calls the model, and passes the combined result to updateView, which updates the view through
 * enqueueViewOperation.
 */
package by.solledex.core.bestcard.details;

import by.solledex.core.BasePresenter;
import by.solledex.core.ViewMode;
import by.solledex.core.bestcard.nearby.RankedCard;
import by.solledex.core.recipes.Recipe;

import java.util.List;

public class BestCardDetailsPresenter extends BasePresenter<BestCardDetailsFrag> {

    private BestCardDetailsModel model;

    public BestCardDetailsPresenter(BestCardDetailsModel model) {
        this.model = model;
    }

    /**
     * Requires an attached view, since LOADING is set before the fetch starts.
     */
    public void getDetails(Object detailObject) {
        view.setViewMode(ViewMode.LOADING);
        model.getDetails(detailObject, new BestCardDetailsModel.DetailsCallback() {
            @Override
            public void onCompleted(Recipe selectedRecipe, boolean hasConnectedBanks, List<RankedCard> rankedCards) {
                updateView(selectedRecipe, hasConnectedBanks, rankedCards);
            }
        });
    }

    /**
     * Uses the same loading state and view update as getDetails; only the model call differs.
     */
    public void setSelectedRecipe(Recipe selectedRecipe, Object detailObject) {
        view.setViewMode(ViewMode.LOADING);
        model.updateRecipeAndRefresh(selectedRecipe, detailObject, new BestCardDetailsModel.DetailsCallback() {
            @Override
            public void onCompleted(Recipe selectedRecipe, boolean hasConnectedBanks, List<RankedCard> rankedCards) {
                updateView(selectedRecipe, hasConnectedBanks, rankedCards);
            }
        });
    }

    /**
     * The recipe button is configured before the cards are set, because setRankedCards selects the
     * first page, and that page's click listener opens the dialog the button step builds; NORMAL
     * comes last.
     */
    private void updateView(final Recipe selectedRecipe, final boolean hasConnectedBanks, final List<RankedCard> rankedCards) {
        enqueueViewOperation(new Runnable() {
            @Override
            public void run() {
                view.configureRecipeButton(selectedRecipe, hasConnectedBanks);
                view.setRankedCards(rankedCards);
                view.configureMenu();
                view.setViewMode(ViewMode.NORMAL);
            }
        });
    }
}
