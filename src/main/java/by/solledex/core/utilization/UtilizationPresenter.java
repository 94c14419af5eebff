/*
 * A presenter that puts the view into loading mode, asks the model for per-card utilizations, then
 * shows them and returns to normal mode.
 */
package by.solledex.core.utilization;

import by.solledex.core.BasePresenter;
import by.solledex.core.Callback;
import by.solledex.core.ViewMode;
import by.solledex.core.utilization.widget.UtilizationModel;

import java.util.List;

public class UtilizationPresenter extends BasePresenter<UtilizationFrag> {

    private UtilizationModel model;

    public UtilizationPresenter(UtilizationModel model) {
        this.model = model;
    }

    public void getCardCreditUtilizations() {
        // view must already be attached; the fragment calls attach just before this.
        view.setViewMode(ViewMode.LOADING);

        model.getCardCreditUtilizations(new Callback<List<CardCreditUtilization>>() {

            @Override
            public void onCompleted(final List<CardCreditUtilization> cardCreditUtilizations) {
                // The model's callback does not touch view directly. Showing the list and leaving
                // loading mode are handed to enqueueViewOperation as one runnable.
                enqueueViewOperation(new Runnable() {

                    @Override
                    public void run() {
                        view.showCardCreditUtilizations(cardCreditUtilizations);
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }
        });
    }
}
