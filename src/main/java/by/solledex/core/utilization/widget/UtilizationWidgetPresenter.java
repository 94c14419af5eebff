/*
 * A presenter for the widget. It sets loading mode and asks the widget model for the combined
 * utilization. Through enqueueViewOperation, it then either shows the totals in normal mode or the
 * no-banks message in empty mode.
 */
package by.solledex.core.utilization.widget;

import by.solledex.core.BasePresenter;
import by.solledex.core.ViewMode;
import by.solledex.core.utilization.CreditUtilization;

public class UtilizationWidgetPresenter extends BasePresenter<UtilizationWidgetFrag> {

    private UtilizationWidgetModel model;

    public UtilizationWidgetPresenter(UtilizationWidgetModel model) {
        this.model = model;
    }

    public void getCreditUtilization() {
        view.setViewMode(ViewMode.LOADING);

        model.getCreditUtilization(new UtilizationWidgetModel.CreditUtilizationCallback() {

            @Override
            public void onCompleted(final CreditUtilization creditUtilization) {
                enqueueViewOperation(new Runnable() {

                    @Override
                    public void run() {
                        view.showCreditUtilization(creditUtilization);
                        // The mode changes after the values are filled in, so the view leaves
                        // loading with its content already set.
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }

            @Override
            public void noConnectedBanks() {
                enqueueViewOperation(new Runnable() {

                    @Override
                    public void run() {
                        view.showNoBanksConnected();
                        // EMPTY mode pairs with the message and button that showNoBanksConnected
                        // has just set.
                        view.setViewMode(ViewMode.EMPTY);
                    }
                });
            }
        });
    }
}
