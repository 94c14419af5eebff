/*
 * Drives the spending widget. It puts the attached view into loading mode and asks SpendingModel
 * for category totals. When the model calls back, it queues the matching view update. Each path
 * ends by setting a final view mode: normal after the metrics are shown, or empty after the bank
 * prompt is shown.
 */
package by.solledex.core.spending.widget;

import android.support.annotation.Nullable;

import by.solledex.core.BasePresenter;
import by.solledex.core.ViewMode;
import by.solledex.core.spending.SpendingCategory;
import by.solledex.core.spending.SpendingModel;

import java.util.List;

/**
 * Presenter that retrieves metrics on spending patterns.
 */
public class SpendingWidgetPresenter extends BasePresenter<SpendingWidgetFrag> {

    private SpendingModel model;

    public SpendingWidgetPresenter(SpendingModel model) {
        this.model = model;
    }

    /**
     * Retrieves metrics on the top spending categories. A maximum of five categories will be
     * returned.
     */
    public void getSpendingMetrics() {
        // The view must already be attached here, and the fragment calls attach just before this
        // in onStart.
        view.setViewMode(ViewMode.LOADING);
        model.getSpendingCategories(new SpendingModel.SpendingCategoryCallback() {
            @Override
            public void onCompleted(final List<SpendingCategory> categories,
                                    final double totalSpending,
                                    @Nullable final SpendingCategory otherCategory) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        // The content is filled in before the mode switches from loading to
                        // normal.
                        view.showSpendingMetrics(categories, totalSpending, otherCategory);
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }

            @Override
            public void banksNotConnected() {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        // Switches the button to open the wallet's banks page before empty mode is
                        // set.
                        view.banksNotConnected();
                        view.setViewMode(ViewMode.EMPTY);
                    }
                });
            }
        });
    }
}
