/*
 * Mediates between CategoryFrag and the interactor built on the shared WallabyApi. A normal load
 * shows LOADING first, then queues either the list with NORMAL or an EMPTY state. A refresh does
 * the same without LOADING and also calls refreshCompleted. Results pass through
 * enqueueViewOperation, because the interactor may call back later from a network-completion
 * Runnable. Swap and commit are passed straight through to the interactor.
 */
package by.solledex.core.bestcard.categories;

import by.solledex.core.BasePresenter;
import by.solledex.core.ViewMode;
import by.solledex.core.datastore.WallabyApi;

import java.util.List;

public class CategoryPresenter extends BasePresenter<CategoryFrag> {

    private CategoryInteractor model;

    public CategoryPresenter()
    {
        model = new CategoryInteractorImpl(WallabyApi.getApi());
    }

    public void getCategories() {

        // Needs the view set by attach; CategoryFrag calls this right after attach in onStart.
        view.setViewMode(ViewMode.LOADING);

        model.fetchCategories(new CategoryInteractor.OnCategoriesFetchedListener() {
            @Override public void onCategoriesFetched(final List<Category> categories) {
                enqueueViewOperation(new Runnable() {
                    @Override public void run() {
                        view.showCategories(categories);
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }

            @Override public void onNoCategoriesAvailable() {
                enqueueViewOperation(new Runnable() {
                    @Override public void run() {
                        view.setViewMode(ViewMode.EMPTY);
                    }
                });
            }
        });
    }

    public void refreshCategories()
    {
        // Unlike getCategories, it does not switch to LOADING, and it calls refreshCompleted on
        // both outcomes so the swipe indicator always stops.
        model.fetchCategories(new CategoryInteractor.OnCategoriesFetchedListener() {
            @Override public void onCategoriesFetched(final List<Category> categories) {
                enqueueViewOperation(new Runnable() {
                    @Override public void run() {
                        view.showCategories(categories);
                        view.setViewMode(ViewMode.NORMAL);
                        view.refreshCompleted();
                    }
                });
            }

            @Override public void onNoCategoriesAvailable() {
                enqueueViewOperation(new Runnable() {
                    @Override public void run() {
                        view.setViewMode(ViewMode.EMPTY);
                        view.refreshCompleted();
                    }
                });
            }
        });
    }

    /**
     * Positions are adapter indices; the interactor stores each as index + 1 on the swapped
     * categories.
     */
    public void swapCategories(int firstPosition, int secondPosition) {
        model.swapCategories(firstPosition, secondPosition);
    }

    public void commitCategoryOrder() {
        model.commitCategoryOrder();
    }
}
