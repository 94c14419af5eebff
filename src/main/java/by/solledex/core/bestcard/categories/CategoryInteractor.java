package by.solledex.core.bestcard.categories;

import java.util.List;

/**
 * Contract for loading categories with their offers and saving their order. fetchCategories
 * answers through exactly one of the two listener callbacks.
 */
public interface CategoryInteractor {

    interface OnCategoriesFetchedListener {
        void onCategoriesFetched(List<Category> categories);

        void onNoCategoriesAvailable();
    }

    void fetchCategories(OnCategoriesFetchedListener listener);

    void swapCategories(int firstPosition, int secondPosition);

    void commitCategoryOrder();
}
