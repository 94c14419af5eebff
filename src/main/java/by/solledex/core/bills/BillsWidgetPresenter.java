/*
 * Loads upcoming bills for BillsWidgetFrag and sets the view mode from the result. The result
 * handling is queued through enqueueViewOperation.
 */
package by.solledex.core.bills;

import by.solledex.core.BasePresenter;
import by.solledex.core.ViewMode;

import java.util.List;

public class BillsWidgetPresenter extends BasePresenter<BillsWidgetFrag> {

    private BillsModel model;

    public BillsWidgetPresenter(BillsModel model) {
        this.model = model;
    }

    public void getUpcomingBills() {
        view.setViewMode(ViewMode.LOADING);
        model.getUpcomingBills(new BillsModel.BillsCallback() {
            @Override
            public void onCompleted(final List<Bill> bills) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        // The empty check keeps an empty list from reaching showBills, which reads
                        // the first element. An empty result shows the widget's error text.
                        if (bills.isEmpty()) {
                            view.setViewMode(ViewMode.EMPTY);
                        } else {
                            view.showBills(bills);
                            view.setViewMode(ViewMode.NORMAL);
                        }
                    }
                });
            }
        });
    }
}
