/*
 * Screen that lists notifications with pull-to-refresh. It wires a NotificationsAdapter to the
 * list and a NotificationsPresenter backed by a NotificationsModel over WallabyApi. The presenter
 * is attached and asked for data in onStart and detached in onStop, and it pushes results back
 * through showNotifications. The adapter calls back into showBanks and clearNotifications when
 * rows or the footer are tapped.
 */
package by.solledex.core.notifications;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import by.solledex.core.ListFrag;
import by.solledex.core.R;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.other.UtilsUi;
import by.solledex.core.reporting.LocalyticsReporting;
import by.solledex.core.wallet.WalletFrag;

import java.util.List;

public class NotificationsFrag extends ListFrag implements SwipeRefreshLayout.OnRefreshListener {

    private NotificationsAdapter adapter;
    private NotificationsPresenter presenter;

    /**
     * The flag travels in the arguments Bundle so that it survives the system recreating the
     * fragment.
     */
    public static NotificationsFrag newInstance(boolean allowToolbarUpdates) {
        Bundle args = new Bundle();
        args.putBoolean("allow_toolbar_updates", allowToolbarUpdates);
        NotificationsFrag frag = new NotificationsFrag();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setContentView(inflater, container, savedInstanceState);

        Bundle args = getArguments();
        // With no arguments, or with the flag false, toolbar updates are turned off and no title
        // is set.
        if (args == null || !args.getBoolean("allow_toolbar_updates")) {
            allowToolbarUpdates(false);
        } else {
            setTitle(getString(R.string.notifications));
        }

        setOnRefreshListener(this);
        setSimpleEmptyText(getString(R.string.no_notifications));

        adapter = new NotificationsAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setPadding(0, UtilsUi.getDipValue(4), 0, 0);


        // The presenter is only assigned here, and onStart and onStop both dereference it.
        presenter = new NotificationsPresenter(new NotificationsModel(WallabyApi.getApi()));
    }

    @Override
    public int getItemSpacing() {
        return 4;
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.attach(this);
        presenter.getNotifications();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detach();
    }

    public void showNotifications(List<Notification> notifications) {
        adapter.setNotifications(notifications);
    }

    @Override
    public void onRefresh() {
        presenter.refreshNotifications();
    }

    public void showBanks() {
        // The analytics event is reported first, with "notification_center" as the source, and
        // navigation happens afterwards.
        LocalyticsReporting.reportWallet("notification_center", "banks");
        getNavigator().navigateTo(WalletFrag.create(WalletFrag.BANKS));
    }

    public void clearNotifications() {
        presenter.clearNotifications();
    }
}
