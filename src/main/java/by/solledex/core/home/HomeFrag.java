/*
 * Shows the home screen as a stack of widget fragments. When the content view is set up, it
 * inflates the layout, sets the toolbar and builds a HomePresenter over a HomeModel. Each onStart
 * attaches the presenter, triggers the analytics setup and asks for widgets, which the presenter
 * hands back through showWidgets. The names of widgets currently added as child fragments are kept
 * in activeWidgets and saved with the instance state, so a recreated screen can find and remove
 * the fragments it restored before adding fresh ones.
 */
package by.solledex.core.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import by.solledex.core.R;
import by.solledex.core.ScrollableBaseFrag;
import by.solledex.core.UserPermission;
import by.solledex.core.bestcard.categories.widget.CategoryWidgetFrag;
import by.solledex.core.bestcard.nearby.widget.NearbyWidgetFrag;
import by.solledex.core.bestcard.online.widget.OnlineWidgetFrag;
import by.solledex.core.bills.BillsWidgetFrag;
import by.solledex.core.cards.CardModel;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.reporting.LocalyticsReporting;
import by.solledex.core.reporting.ScreenReporter;
import by.solledex.core.rewards.RewardsWidgetFrag;
import by.solledex.core.spending.widget.SpendingWidgetFrag;
import by.solledex.core.transactions.widget.TransactionsWidgetFrag;
import by.solledex.core.utilization.widget.UtilizationWidgetFrag;
import by.solledex.core.wallet.widget.WalletWidgetFrag;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HomeFrag extends ScrollableBaseFrag implements Toolbar.OnMenuItemClickListener{
    private HomePresenter presenter;

    /**
     * Names of the widgets added as child fragments, each also used as that fragment's tag;
     * showWidgets empties and refills it on every call.
     */
    private ArrayList<String> activeWidgets = new ArrayList<>();

    @Override
    public void setScrollableContentView(LayoutInflater inflater, ViewGroup contentParent, Bundle savedInstanceState) {
        inflater.inflate(R.layout.frag_home, contentParent);
        ScreenReporter.reportScreen("Home");

        setTitle(getString(R.string.home));
        setMenu(R.menu.home);
        setMenuItemClickListener(this);

        // After recreation the child fragments come back with their old tags, so the saved names
        // are needed to remove them in the next showWidgets call.
        if(savedInstanceState != null) {
            activeWidgets = savedInstanceState.getStringArrayList("active_widgets");
        }

        CardModel cardModel = new CardModel();
        // onStart uses this presenter, so this setup has to have run before the fragment starts.
        presenter = new HomePresenter(new HomeModel(WallabyApi.getApi(), cardModel));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Attaching first gives the presenter a view to update before getWidgets switches it to
        // loading mode.
        presenter.attach(this);
        presenter.configureLocalytics(locationEnabled());
        presenter.getWidgets();
    }

    @Override
    public void onStop() {
        super.onStop();

        presenter.detach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("active_widgets", activeWidgets);
    }

    /**
     * Displays the given {@link Widget}s in the widget container.
     *
     * @param widgets Widgets to display.
     */
    public void showWidgets(List<Widget> widgets) {
        FragmentManager fm = getChildFragmentManager();

        // Remove old fragments
        for(Iterator<String> it = activeWidgets.iterator(); it.hasNext();) {
            String widgetName = it.next();
            Fragment oldFrag = fm.findFragmentByTag(widgetName);

            if(oldFrag != null) {
                fm.beginTransaction()
                        .setAllowOptimization(false)
                        .remove(oldFrag)
                        .commitNow();
            }

            it.remove();
        }

        // Replace with new ones
        for(Widget widget : widgets) {
            // Widgets with no fragment type are skipped and not recorded, so the next call will
            // not look for them.
            WidgetFrag widgetFrag = getWidgetFragment(widget);

            if(widgetFrag != null) {
                activeWidgets.add(widget.getName());

                fm.beginTransaction()
                        .setAllowOptimization(false)
                        .add(R.id.widget_container, widgetFrag, widget.getName())
                        .commitNow();
            }
        }
    }

    /**
     * Retrieves the {@link WidgetFrag} corresponding with the given {@link Widget}.
     *
     * @param widget Widget to get a fragment for.
     *
     * @return An instance of {@link WidgetFrag}, or {@code null} if one does not yet exist for
     *      that {@link Widget}.
     */
    public WidgetFrag getWidgetFragment(Widget widget) {
        WidgetFrag frag;

        // Builds a new fragment on every call. For example, a widget with id 11 (WALLET) gets a
        // WalletWidgetFrag, while BLOG, BONUS_TRACKER, SPEND_MONITOR and any unknown id give null,
        // which showWidgets skips.
        switch (widget.getId()) {
            case Widget.NEARBY:
                frag = new NearbyWidgetFrag();
                break;
            case Widget.CATEGORIES:
                frag = new CategoryWidgetFrag();
                break;
            case Widget.ONLINE:
                frag = new OnlineWidgetFrag();
                break;
            case Widget.REWARDS:
                frag = new RewardsWidgetFrag();
                break;
            case Widget.TRANSACTIONS:
                frag = new TransactionsWidgetFrag();
                break;
            case Widget.BILLS:
                frag = new BillsWidgetFrag();
                break;
            case Widget.SPENDING:
                frag = new SpendingWidgetFrag();
                break;
            case Widget.WALLET:
                frag = new WalletWidgetFrag();
                break;
            case Widget.UTILIZATION:
                frag = new UtilizationWidgetFrag();
                break;
            case Widget.BLOG:
            case Widget.BONUS_TRACKER:
            case Widget.SPEND_MONITOR:
            default:
                frag = null;
        }

        return frag;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if(menuItem.getItemId() == R.id.home_settings) {
            LocalyticsReporting.reportHome("home_settings");
            getNavigator().navigateTo(getFragmentProvider().getHomeSettingsFrag(), true);
        }

        // Reports every click as handled, including items other than the settings entry.
        return true;
    }

    /**
     * True when either the coarse or the fine location permission is granted.
     */
    private boolean locationEnabled() {
        return UserPermission.COARSE_LOCATION.isGranted(getActivity())
            || UserPermission.FINE_LOCATION.isGranted(getActivity());
    }
}
