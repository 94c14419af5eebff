/*
 * Hosts the alerts and notifications list screen. On start it attaches the presenter and asks it
 * to load data. The presenter calls back with a list of JSON objects, which this fragment turns
 * into AlertNotification rows shown through a new adapter. Row toggles come back through
 * onNotificationChange and go to the presenter, which may later call setNotificationStatus to put
 * a toggle back. The presenter is built in setContentView and must exist before onStart uses it.
 */
package by.solledex.core.settingsmenu.alerts_and_notifications;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import by.solledex.core.BaseApp;
import by.solledex.core.ListFrag;
import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.reporting.ScreenReporter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertsNotificationsFrag extends ListFrag implements AlertNotificationAdapter.OnNotificationChangeListener{

    private AlertsNotificationsPresenter presenter;

    public static AlertsNotificationsFrag newInstance() {
        return new AlertsNotificationsFrag();
    }

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState){
        super.setContentView(inflater, parent, savedInstanceState);

        ScreenReporter.reportScreen("Alerts_and_Notifications");
        setTitle(getString(R.string.alerts_and_notifications));
        setNavigationMode(NavigationMode.BACK);

        // Created once here, so the attach in onStart and the detach in onStop always work on the
        // same presenter.
        presenter = new AlertsNotificationsPresenter(new AlertsNotificationModel(WallabyApi.getApi()));
    }

    @Override
    public int getItemSpacing() {
        return 8;
    }

    @Override
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener onRefreshListener){
        super.setOnRefreshListener(onRefreshListener);
    }

    @Override
    public void onStart(){
        super.onStart();
        presenter.attach(this);
        // Loading runs on every start, so returning to the screen replaces the adapter with fresh
        // data.
        presenter.getAlertsAndNotifications();
    }

    @Override
    public void onStop(){
        super.onStop();
        presenter.detach();
    }

    public void showAlertsAndNotifications(List<JSONObject> notificationsList) {
        // A null list leaves the screen as it was.
        if (notificationsList != null) {
            try {
                // The list is round-tripped through strings: its toString is parsed as a
                // JSONArray, and each element is parsed again as a new JSONObject. A malformed
                // element throws JSONException, which is only logged, in debug mode. The previous
                // adapter then stays in place.
                JSONArray notificationList = new JSONArray(String.valueOf(notificationsList));
                AlertNotification[] notifications = new AlertNotification[notificationList.length()];

                for (int i = 0; i < notificationList.length(); i++) {
                    JSONObject jsonOption = new JSONObject(String.valueOf(notificationList.get(i)));
                    notifications[i] = AlertNotification.fromJson(jsonOption);
                }

                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                AlertNotificationAdapter adapter = new AlertNotificationAdapter(getContext(), notifications, this);
                recyclerView.setAdapter(adapter);
            } catch (JSONException jse) {
                if (BaseApp.getInstance().isDebugMode()) {
                    Log.e("Fabric", "Problem with the JSON:" + jse);
                }
            }
        }
    }

    /**
     * Requires that showAlertsAndNotifications has already set an AlertNotificationAdapter on the
     * list; otherwise the cast or the call fails.
     */
    public void setNotificationStatus(int notificationId, String key, boolean status) {
        ((AlertNotificationAdapter) recyclerView.getAdapter()).setStatus(notificationId, key, status);
    }

    @Override
    public void onNotificationChange(int notificationId, String key, boolean status) {
        presenter.sendStatusUpdate(notificationId, key, status);
    }
}
