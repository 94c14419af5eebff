package by.solledex.core.spending.details;

import by.solledex.core.BasePresenter;
import by.solledex.core.ViewMode;

import java.util.List;

/**
 * Presenter that retrieves the payees of a category and the amount spent with each of them.
 */
public class SpendingDetailsPresenter extends BasePresenter<SpendingDetailsFrag> {

    private SpendingDetailsModel model;

    public SpendingDetailsPresenter(SpendingDetailsModel model) {
        this.model = model;
    }

    /**
     * Retrieves the payees of a category and the amount spent with each of them.
     *
     * @param categoryName name of the category to get payees for
     */
    public void getSpendingPayees(final String categoryName) {
        // The view must already be attached, otherwise this dereferences a null view.
        view.setViewMode(ViewMode.LOADING);
        model.getSpendingPayees(categoryName, new SpendingDetailsModel.SpendingPayeeCallback() {
            @Override
            public void onCompleted(final List<SpendingPayee> payees, final double topFiveTotal) {
                // The update is queued so it runs only while a view is attached, rather than being
                // dropped when the view has gone.
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showSpendingPayees(payees, topFiveTotal);
                        // The normal mode is set after the data is shown so the loading state
                        // covers the whole redraw.
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }
        });
    }
}
