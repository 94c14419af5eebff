/*
 * Drives the network logo fetch for ReportMissingCardFrag: it puts the view into loading mode,
 * asks the model for the list and shows the list when it arrives.
 */
package by.solledex.core.desk_reporting.missingcard;

import by.solledex.core.BasePresenter;
import by.solledex.core.Callback;
import by.solledex.core.ViewMode;

import java.util.List;

import org.json.JSONObject;

class ReportMissingCardPresenter extends BasePresenter<ReportMissingCardFrag> {

    private ReportMissingCardModel model;

    public ReportMissingCardPresenter(ReportMissingCardModel model) {
        this.model = model;
    }

    public void fetchNetworkLogoImages() {
        view.setViewMode(ViewMode.LOADING);
        model.fetchNetworkLogoImages(new Callback<List<JSONObject>>() {
            @Override
            public void onCompleted(final List<JSONObject> data) {
                // The view is updated through enqueueViewOperation, and the logos are drawn before
                // the mode returns to NORMAL.
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showNetworkLogos(data);
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }
        });
    }
}
