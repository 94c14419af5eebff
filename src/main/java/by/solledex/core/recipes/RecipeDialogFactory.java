/*
 * Builds the recipe picker: an alert dialog listing every recipe through RecipeAdapter, locked
 * when no bank is connected. Clicks are handled directly on the dialog's list view, which is
 * available only after create(), rather than through the builder's listener.
 */
package by.solledex.core.recipes;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import by.solledex.core.R;

public final class RecipeDialogFactory {

    private RecipeDialogFactory() {
    }

    public static AlertDialog createDialog(final Context context, final Recipe selectedRecipe, final boolean hasConnectedBanks, final OnRecipeSelectListener listener) {
        final RecipeAdapter adapter = new RecipeAdapter(context, Recipe.values(), selectedRecipe, !hasConnectedBanks);
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.DialogTheme)
                .setTitle(R.string.recipe_title)
                .setAdapter(adapter, null)
                .create();

        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the current recipe just closes the dialog. Tapping another recipe while
                // locked shows a toast and leaves the dialog open. Otherwise the dialog closes
                // before the listener receives the chosen recipe.
                if (adapter.getSelectedRecipe().ordinal() != position) {
                    if (adapter.isLocked()) {
                        Toast.makeText(context, R.string.alert_unlock_feature, Toast.LENGTH_SHORT).show();
                    } else {
                        dialog.dismiss();

                        listener.onRecipeSelect(Recipe.values()[position]);
                    }
                } else {
                    dialog.dismiss();
                }
            }
        });

        return dialog;
    }

    public interface OnRecipeSelectListener {
        void onRecipeSelect(Recipe recipe);
    }
}
