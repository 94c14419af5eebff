/*
 * Loads categories for the home widget through a CategoryInteractor backed by the shared API.
 * getCategories puts the view in LOADING mode, and then, through enqueueViewOperation, either
 * shows the list and returns to NORMAL or switches to EMPTY.
 */
package by.solledex.core.bestcard.categories.widget;

import by.solledex.core.BasePresenter;
import by.solledex.core.ViewMode;
import by.solledex.core.bestcard.categories.Category;
import by.solledex.core.bestcard.categories.CategoryInteractor;
import by.solledex.core.bestcard.categories.CategoryInteractorImpl;
import by.solledex.core.datastore.WallabyApi;

import java.util.List;

public class CategoryWidgetPresenter extends BasePresenter<CategoryWidgetFrag> {

    private CategoryInteractor model;

    public CategoryWidgetPresenter() {
        model = new CategoryInteractorImpl(WallabyApi.getApi());
    }

    /**
     * Requires an attached view, since setViewMode is called at once, before the fetch starts.
     */
    public void getCategories() {
        view.setViewMode(ViewMode.LOADING);
        model.fetchCategories(new CategoryInteractor.OnCategoriesFetchedListener() {
            @Override
            public void onCategoriesFetched(final List<Category> categories) {
                // The view is updated through enqueueViewOperation rather than touched directly
                // from the fetch callback.
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showCategories(categories);
                        // The list is given to the view before the mode turns back to NORMAL.
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }

            @Override
            public void onNoCategoriesAvailable() {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.setViewMode(ViewMode.EMPTY);
                    }
                });
            }
        });
    }
}
