/*
 * Connects `LinkCardFrag` to `LinkCardModel` for the popular and search listings. Each request
 * switches the view to loading, asks the model for a result list, then, through
 * `enqueueViewOperation`, hands the list to the fragment and restores normal mode. It must be
 * attached to a view before either request, since both call `view` right away.
 */
package by.solledex.core.wallet.banks.link;

import by.solledex.core.BasePresenter;
import by.solledex.core.Callback;
import by.solledex.core.ViewMode;
import by.solledex.core.wallet.banks.CustomerBank;

import java.util.List;

public class LinkCardPresenter extends BasePresenter<LinkCardFrag> {
    private LinkCardModel model;

    public LinkCardPresenter(LinkCardModel model) {
        this.model = model;
    }


    public void getPopularResults(CustomerBank customerBank) {
        // Uses `view` directly, so this method must only run between `attach` and `detach`.
        view.setViewMode(ViewMode.LOADING);
        model.getPopularResults(customerBank, new Callback<List<Object>>() {
            @Override
            public void onCompleted(final List<Object> results) {
                // The model may finish later, so the view update goes through
                // `enqueueViewOperation` rather than calling the view directly.
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showSearchResults(results);
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }
        });
    }

    public void getSearchResults(CustomerBank customerBank, String query) {
        view.setViewMode(ViewMode.LOADING);
        model.getSearchResults(customerBank, query, new Callback<List<Object>>() {
            @Override
            public void onCompleted(final List<Object> results) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showSearchResults(results);
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }
        });
    }
}
