/*
 * Connects SpendingFrag to SpendingModel. A request puts the view into loading; when totals
 * arrive, the chart and list update and the return to normal mode are passed through
 * enqueueViewOperation rather than touching the view directly.
 */
package by.solledex.core.spending;

import android.support.annotation.Nullable;

import by.solledex.core.BasePresenter;
import by.solledex.core.ViewMode;

import java.util.List;

public class SpendingPresenter extends BasePresenter<SpendingFrag> {

    private SpendingModel model;

    public SpendingPresenter(SpendingModel model) {
        this.model = model;
    }

    /**
     * Uses view right away, so attach must have been called first, as SpendingFrag does in
     * onStart.
     */
    public void getSpendingCategories() {

        view.setViewMode(ViewMode.LOADING);

        model.getSpendingCategories(new SpendingModel.SpendingCategoryCallback() {

            @Override
            public void onCompleted(final List<SpendingCategory> spendingCategories,
                                    final double summarySpend,
                                    @Nullable final SpendingCategory otherCategory) {

                enqueueViewOperation(new Runnable() {

                    @Override
                    public void run() {
                        view.showSpendingCategories(spendingCategories, summarySpend, otherCategory);
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }

            @Override
            public void banksNotConnected() {
            }
        });
    }
}
