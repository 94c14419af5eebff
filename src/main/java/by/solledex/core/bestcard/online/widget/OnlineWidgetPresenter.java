/*
 * Loads merchants for OnlineWidgetFrag through the model's query-less getMerchants. It sets the
 * view mode to match each outcome. Callback work is queued through enqueueViewOperation, not run
 * directly. The presenter also passes merchant selections to the model through setMerchantAsTop.
 */
package by.solledex.core.bestcard.online.widget;

import by.solledex.core.BasePresenter;
import by.solledex.core.ViewMode;
import by.solledex.core.bestcard.online.Merchant;
import by.solledex.core.bestcard.online.MerchantModel;

import java.util.List;

public class OnlineWidgetPresenter extends BasePresenter<OnlineWidgetFrag> {

    private MerchantModel model;

    public OnlineWidgetPresenter(MerchantModel model) {
        this.model = model;
    }

    public void getMerchants() {
        view.setViewMode(ViewMode.LOADING);
        model.getMerchants(new MerchantModel.MerchantCallback() {
            @Override
            public void onCompleted(final List<Merchant> merchants) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        // The merchants are shown before the mode changes to NORMAL, so the grid
                        // already has its adapter when it appears.
                        view.showMerchants(merchants);
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }

            @Override
            public void noMerchants() {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the search presenter, this one switches to EMPTY, which shows the
                        // widget's error text.
                        view.setViewMode(ViewMode.EMPTY);
                    }
                });
            }
        });
    }

    public void setMerchantAsTop(Merchant merchant) {
        model.setMerchantAsTop(merchant);
    }
}
