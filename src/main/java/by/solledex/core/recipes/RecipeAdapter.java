/*
 * List adapter for the recipe picker that inflates one row per recipe and fills its icon, title
 * and description from the enum's resource ids. The row at the selected recipe's position gets a
 * check mark. Other rows show a lock when the adapter is locked and no marker otherwise. The
 * selection and lock flag are fixed at construction and read back by the dialog's click handler.
 */
package by.solledex.core.recipes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import by.solledex.core.R;

public class RecipeAdapter extends ArrayAdapter<Recipe> {

    private Recipe selectedRecipe;
    private boolean locked;

    public RecipeAdapter(Context context, Recipe[] recipes, Recipe selectedRecipe, boolean locked) {
        // Layout id 0 is passed because getView inflates dialog_item_recipe itself instead of
        // using the base class's single-TextView rows.
        super(context, 0, recipes);

        this.selectedRecipe = selectedRecipe;
        this.locked = locked;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.dialog_item_recipe, parent, false);
        }

        Recipe recipe = getItem(position);
        if (recipe != null) {
            Drawable icon = ContextCompat.getDrawable(getContext(), recipe.getIcon());
            ((ImageView) convertView.findViewById(R.id.recipe_icon)).setImageDrawable(icon);
            ((TextView) convertView.findViewById(R.id.recipe_title)).setText(recipe.getTitle());
            ((TextView) convertView.findViewById(R.id.recipe_info)).setText(recipe.getInfo());

            ImageView checkBox = (ImageView) convertView.findViewById(R.id.recipe_check_box);
            // Position is compared with ordinal(), which lines up only when the array given is
            // Recipe.values() in declared order. selectedRecipe must be non-null here.
            if (position == selectedRecipe.ordinal()) {
                checkBox.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.check));
            } else {
                // Locking only changes the marker; the selected row keeps its check mark whether
                // or not the list is locked.
                if (locked) {
                    checkBox.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.lock));
                } else {
                    checkBox.setImageDrawable(null);
                }
            }
        }
        return convertView;
    }

    public Recipe getSelectedRecipe() {
        return selectedRecipe;
    }

    public boolean isLocked() {
        return locked;
    }
}
