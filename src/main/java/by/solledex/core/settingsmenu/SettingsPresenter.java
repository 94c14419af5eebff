/*
 * Mediates between SettingsFrag and two models: RecipeModel for reading and saving the selected
 * recipe, and SignOutModel for signing out. Each public method puts the view into LOADING and
 * starts a model call. When the call completes, the resulting view change goes through
 * enqueueViewOperation rather than touching the view from the callback. The view field is used
 * directly before each model call, so these methods expect an attached view, as SettingsFrag
 * ensures between onStart and onStop.
 */
package by.solledex.core.settingsmenu;

import by.solledex.core.BasePresenter;
import by.solledex.core.Callback;
import by.solledex.core.ViewMode;
import by.solledex.core.account.auth.SignOutModel;
import by.solledex.core.recipes.Recipe;
import by.solledex.core.recipes.RecipeModel;

import com.google.android.gms.common.api.GoogleApiClient;

public class SettingsPresenter extends BasePresenter<SettingsFrag> {
    private RecipeModel recipeModel;
    private SignOutModel signOutModel;

    public SettingsPresenter(RecipeModel recipeModel, SignOutModel signOutModel) {
        this.recipeModel = recipeModel;
        this.signOutModel = signOutModel;
    }

    public void getSelectedRecipe() {
        // LOADING is set directly here, so this must be called while the view is attached.
        view.setViewMode(ViewMode.LOADING);
        recipeModel.getSelectedRecipe(new RecipeModel.SelectedRecipeCallback() {
            @Override
            public void onCompleted(final Recipe selectedRecipe, final boolean hasConnectedBanks) {
                // The model callback does not touch the view itself; showing the dialog and
                // clearing LOADING happen together in one enqueued operation.
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showRecipes(selectedRecipe, hasConnectedBanks);
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }
        });
    }

    public void updateSelectedRecipe(final Recipe recipe) {
        // Unlike the other two methods, this one also enqueues setting LOADING and starting the
        // model call; it is invoked from a dialog listener on the frag.
        enqueueViewOperation(new Runnable() {
            @Override
            public void run() {
                view.setViewMode(ViewMode.LOADING);

                recipeModel.updateSelectedRecipe(recipe, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void data) {
                        enqueueViewOperation(new Runnable() {
                            @Override
                            public void run() {
                                // Only NORMAL is restored after saving; no other view change
                                // follows a recipe update.
                                view.setViewMode(ViewMode.NORMAL);
                            }
                        });
                    }
                });
            }
        });

    }


    public void signOutUser(final GoogleApiClient googleApiClient) {
        // LOADING is left in place on success, because signedOut replaces this screen with the
        // login frag.
        view.setViewMode(ViewMode.LOADING);

        signOutModel.signOut(googleApiClient ,new Callback<Void>(){
            @Override
            public void onCompleted(Void data) {
                enqueueViewOperation(new Runnable(){

                    @Override
                    public void run() {
                        view.signedOut();
                    }
                });
            }
        });
    }
}
