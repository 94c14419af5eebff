/*
 * Connects HomeFrag to HomeModel. getWidgets puts the view in loading mode and, once the model
 * answers, queues showWidgets and the return to normal mode through enqueueViewOperation.
 * configureLocalytics starts the customer id upload and then the first-run account summary.
 */
package by.solledex.core.home;

import by.solledex.core.BasePresenter;
import by.solledex.core.ViewMode;

import java.util.List;

class HomePresenter extends BasePresenter<HomeFrag> {
    private HomeModel model;

    public HomePresenter(HomeModel model) {
        this.model = model;
    }

    /**
     * Retrieves and displays the user's {@link Widget}s.
     */
    void getWidgets() {
        view.setViewMode(ViewMode.LOADING);

        model.getWidgets(new WidgetModel.WidgetCallback() {
            @Override
            public void onComplete(final List<Widget> widgets) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showWidgets(widgets);
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }
        });
    }

    void configureLocalytics(boolean locationEnabled) {
        model.uploadCustomerId();
        model.reportAccountSummary(locationEnabled);
    }
}
