/*
 * Lets the user choose which home widgets are shown and in what order. setContentView attaches the
 * adapter and a drag helper to the list. The presenter is attached from start to stop and reloads
 * the widgets on each start. Pull-to-refresh reloads them again. Edits go back to the presenter
 * only on back press.
 */
package by.solledex.core.home.settings;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import by.solledex.core.ListFrag;
import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.home.Widget;
import by.solledex.core.reporting.ScreenReporter;
import by.solledex.core.ui.DraggableTouchHelper;
import by.solledex.core.ui.SpacingItemDecoration;

import java.util.List;

public class HomeSettingsFrag extends ListFrag implements SwipeRefreshLayout.OnRefreshListener {
	private HomeSettingsAdapter adapter;
	private HomeSettingsPresenter presenter = new HomeSettingsPresenter();

	@Override public void setContentView(LayoutInflater inflater, ViewGroup container,
	                                     Bundle savedInstanceState) {
		super.setContentView(inflater, container, savedInstanceState);
		ScreenReporter.reportScreen("Home_Settings");
		setTitle(getString(R.string.home_settings));
		setNavigationMode(NavigationMode.BACK);
		setOnRefreshListener(this);

		adapter = new HomeSettingsAdapter();
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(new SpacingItemDecoration(getContext(), 8));
		// The drag callback receives the adapter as a DraggableAdapter, which is the interface
		// whose swap the adapter implements.
		ItemTouchHelper.Callback callback = new DraggableTouchHelper(adapter);
		ItemTouchHelper helper = new ItemTouchHelper(callback);
		helper.attachToRecyclerView(recyclerView);
	}

	@Override public void onStart() {
		super.onStart();
		// getWidgets uses the presenter's view right away, so attach has to come first.
		presenter.attach(this);
		presenter.getWidgets();
	}

	@Override public void onStop() {
		super.onStop();
		presenter.detach();
	}

	@Override public boolean onBackPress() {
		List<Widget> widgets = adapter.getWidgets();
		// An empty list, such as one read before any load has shown rows, is not sent to the
		// presenter.
		if (!widgets.isEmpty()) {
			presenter.updateWidgets(widgets);
		}
		return false;
	}

	public void showWidgets(List<Widget> widgets) {
		// Replaces every row, so a refresh shows the model's list in place of the current one.
		adapter.addWidgets(widgets);
	}

	@Override public void onRefresh() {
		presenter.refreshWidgets();
	}
}
