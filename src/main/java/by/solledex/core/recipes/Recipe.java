/*
 * Fixed list of recipe choices, each holding drawable and string resource ids for its icon, title
 * and description. Declaration order matters: list rows compare position with ordinal(), and the
 * server's cardRecipeId is ordinal() + 1. Reordering or inserting constants therefore changes
 * which recipe a row or id means.
 */
package by.solledex.core.recipes;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import by.solledex.core.R;

public enum Recipe {
    
    WALLABY_SMART_CHOICE(R.drawable.recipe_wallaby_smart_choice, R.string.recipe_app_name_smart, R.string.recipe_app_name_smart_info),
    MAXIMIZE_REWARDS(R.drawable.recipe_maximize_rewards, R.string.recipe_rewards, R.string.recipe_rewards_info),
    MINIMIZE_INTEREST(R.drawable.recipe_minimize_interest, R.string.recipe_interest, R.string.recipe_interest_info),
    MAXIMIZE_CASH_FLOW(R.drawable.recipe_maximize_cashflow, R.string.recipe_cash_flow, R.string.recipe_cash_flow_info),
    MY_SMART_CHOICE(R.drawable.receipe_my_smart_choice, R.string.recipe_my_smart, R.string.recipe_my_smart_info);

    private int icon;
    private int title;
    private int info;

    Recipe(@DrawableRes int icon, @StringRes int title, @StringRes int info) {
        this.icon = icon;
        this.title = title;
        this.info = info;
    }
    
    public int getIcon() {
        return icon;
    }

    public int getTitle() {
        return title;
    }

    public int getInfo() {
        return info;
    }
}
