/*
 * Sits between `OnlineFrag` and `MerchantModel`. An initial load shows the loading state, while a
 * refresh keeps the current grid and ends the swipe indicator. Both deliver their outcome through
 * enqueued view operations, not direct view calls from the callback.
 */
package by.solledex.core.bestcard.online;

import by.solledex.core.BasePresenter;
import by.solledex.core.ViewMode;

import java.util.List;

public class OnlinePresenter extends BasePresenter<OnlineFrag> {
    private MerchantModel model;

    public OnlinePresenter(MerchantModel model) {
        this.model = model;
    }

    public void getMerchants() {
        // Uses `view` directly, so this must run while attached, as `onStart` ensures.
        view.setViewMode(ViewMode.LOADING);
        model.getMerchants(new MerchantModel.MerchantCallback() {
            @Override
            public void onCompleted(final List<Merchant> merchants) {
                // The model calls back asynchronously, possibly after detach, so the view work is
                // queued through `enqueueViewOperation`.
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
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
                        view.setViewMode(ViewMode.EMPTY);
                    }
                });
            }
        });
    }

    /**
     * Passes straight to the model without touching the view, so it works whether or not a view is
     * attached.
     */
    public void setMerchantAsTop(Merchant merchant) {
        model.setMerchantAsTop(merchant);
    }

    /**
     * Unlike `getMerchants`, this sets no `LOADING` mode, so the current grid stays visible while
     * the swipe spinner runs.
     */
    public void refreshMerchants() {
        model.getMerchants(new MerchantModel.MerchantCallback() {
            @Override
            public void onCompleted(final List<Merchant> merchants) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showMerchants(merchants);
                        view.setViewMode(ViewMode.NORMAL);
                        // Called in both outcomes so the spinner stops whether or not merchants
                        // came back.
                        view.refreshCompleted();
                    }
                });
            }

            @Override
            public void noMerchants() {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.setViewMode(ViewMode.EMPTY);
                        // Mirrors the success path: the empty state is shown and the refresh
                        // indicator is still ended.
                        view.refreshCompleted();
                    }
                });
            }
        });
    }
}
