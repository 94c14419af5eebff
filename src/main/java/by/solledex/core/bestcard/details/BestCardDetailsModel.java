/*
 * Gathers everything the details screen needs for one subject in three chained asynchronous steps:
 * ranked cards for the subject, then card images for those cards, then the selected recipe and
 * whether banks are connected. A single DetailsCallback receives all three results together.
 * updateRecipeAndRefresh saves a new recipe first and then runs the same chain again.
 */
package by.solledex.core.bestcard.details;

import by.solledex.core.Callback;
import by.solledex.core.bestcard.categories.Category;
import by.solledex.core.bestcard.nearby.NearbyVenue;
import by.solledex.core.bestcard.nearby.RankedCard;
import by.solledex.core.bestcard.nearby.RankedCardModel;
import by.solledex.core.bestcard.online.Merchant;
import by.solledex.core.recipes.Recipe;
import by.solledex.core.recipes.RecipeModel;

import java.util.List;

public class BestCardDetailsModel {

    private RecipeModel recipeModel;
    private RankedCardModel rankedCardModel;

    public BestCardDetailsModel(RecipeModel recipeModel, RankedCardModel rankedCardModel) {
        this.recipeModel = recipeModel;
        this.rankedCardModel = rankedCardModel;
    }

    /**
     * Chooses the RankedCardModel overload by runtime type; for example, a Merchant goes to the
     * Merchant overload. Any other type throws at once, before any request starts.
     */
    public void getDetails(Object detailsObject, DetailsCallback callback) {
        if (detailsObject instanceof NearbyVenue) {
            rankedCardModel.getRankedCards((NearbyVenue) detailsObject, new RankedCardCallback(callback));
        } else if (detailsObject instanceof Merchant) {
            rankedCardModel.getRankedCards((Merchant) detailsObject, new RankedCardCallback(callback));
        } else if (detailsObject instanceof Category) {
            rankedCardModel.getRankedCards((Category) detailsObject, new RankedCardCallback(callback));
        } else {
            throw new UnsupportedOperationException("Only support NearbyVenue, Merchant and Category types");
        }
    }

    /**
     * The reload starts only in the update's completion callback, so it runs after the new recipe
     * is saved.
     */
    public void updateRecipeAndRefresh(Recipe selectedRecipe, final Object detailsObject, final DetailsCallback callback) {
        recipeModel.updateSelectedRecipe(selectedRecipe, new Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                getDetails(detailsObject, callback);
            }
        });
    }

    /**
     * Carries the caller's callback through the image and recipe steps that follow the ranked-card
     * fetch.
     */
    private class RankedCardCallback extends Callback<List<RankedCard>> {
        DetailsCallback callback;

        public RankedCardCallback(DetailsCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onCompleted(final List<RankedCard> rankedCards) {
            // The ranked-card list is passed on unchanged once the image step completes.
            rankedCardModel.getNetworkCardImages(rankedCards, new Callback<Void>() {
                @Override
                public void onCompleted(Void data) {
                    recipeModel.getSelectedRecipe(new RecipeModel.SelectedRecipeCallback() {
                        @Override
                        public void onCompleted(Recipe selectedRecipe, boolean hasConnectedBanks) {
                            callback.onCompleted(selectedRecipe, hasConnectedBanks, rankedCards);
                        }
                    });
                }
            });
        }
    }

    /**
     * Delivers the recipe, bank flag and ranked cards in one call, so the view is updated in a
     * single pass.
     */
    public interface DetailsCallback {
        void onCompleted(Recipe selectedRecipe, boolean hasConnectedBanks, List<RankedCard> rankedCards);
    }
}
