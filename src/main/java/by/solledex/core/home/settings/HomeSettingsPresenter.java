/*
 * Fetches widgets from WidgetModel and hands the result to enqueueViewOperation rather than
 * calling the view directly from the model callback. getWidgets shows a loading mode until the
 * list arrives. refreshWidgets leaves the mode alone and ends the refresh. Edited lists go
 * straight back to the model.
 */
package by.solledex.core.home.settings;

import by.solledex.core.BasePresenter;
import by.solledex.core.ViewMode;
import by.solledex.core.home.Widget;
import by.solledex.core.home.WidgetModel;

import java.util.List;

public class HomeSettingsPresenter extends BasePresenter<HomeSettingsFrag> {
	void getWidgets() {
		view.setViewMode(ViewMode.LOADING);
		WidgetModel.getWidgets(new WidgetModel.WidgetCallback() {
			@Override public void onComplete(final List<Widget> widgets) {
				enqueueViewOperation(new Runnable() {
					@Override public void run() {
						view.showWidgets(widgets);
						view.setViewMode(ViewMode.NORMAL);
					}
				});
			}
		});
	}

	void refreshWidgets() {
		WidgetModel.getWidgets(new WidgetModel.WidgetCallback() {
			@Override public void onComplete(final List<Widget> widgets) {
				enqueueViewOperation(new Runnable() {
					@Override public void run() {
						view.showWidgets(widgets);
						view.refreshCompleted();
					}
				});
			}
		});
	}

	void updateWidgets(List<Widget> widgets) {
		WidgetModel.updateWidgets(widgets);
	}
}
