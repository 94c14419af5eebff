/*
 * Runs merchant searches for OnlineSearchFrag and moves the screen through its loading states.
 * performSearch shows LOADING and then asks MerchantModel for merchants. Both callback outcomes
 * are queued through enqueueViewOperation and end in NORMAL mode.
 */
package by.solledex.core.bestcard.online.search;

import by.solledex.core.BasePresenter;
import by.solledex.core.ViewMode;
import by.solledex.core.bestcard.online.Merchant;
import by.solledex.core.bestcard.online.MerchantModel;

import java.util.Collections;
import java.util.List;

public class OnlineSearchPresenter extends BasePresenter<OnlineSearchFrag> {

    private MerchantModel model;

    public OnlineSearchPresenter(MerchantModel model) {
        this.model = model;
    }

    public void performSearch(String query) {
        view.setViewMode(ViewMode.LOADING);
        model.getMerchants(query, new MerchantModel.MerchantCallback() {
            @Override
            public void onCompleted(final List<Merchant> merchants) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showSearchResults(merchants);
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }

            @Override
            public void noMerchants() {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        // No results still goes through showSearchResults, so the adapter shows
                        // only its footer row. The EMPTY mode is not used here.
                        view.showSearchResults(Collections.<Merchant>emptyList());
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }
        });
    }
}
