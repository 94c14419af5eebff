/*
 * Shows the ambient-alerts priming screen on the shared permission layout. Both buttons first
 * report the user's choice to analytics. Accepting requests fine location and stays on this
 * screen. Declining marks fine location as ignored and moves the user on to the location priming
 * screen.
 */
package by.solledex.core.account.priming;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import by.solledex.core.R;
import by.solledex.core.UserPermission;
import by.solledex.core.reporting.LocalyticsReporting;

public class AmbientAlertsPermissionFrag extends PermissionFrag {
	@Override
	public void setScrollableContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		// The super call must come first, because it inflates the layout and binds the view fields
		// that the setters below use; before that those fields are null.
		super.setScrollableContentView(inflater, parent, savedInstanceState);

		setTitle(getString(R.string.introducing_ambient));
		setInfo(getString(R.string.can_send_you, getString(R.string.app_name)));
		setExtraInfo(getString(R.string.ambient_alerts_priming_message));
		setInfoGraphic(R.drawable.ambient_alert_priming);

		setOnPermissionGrantListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocalyticsReporting.reportAmbientAlertApp(true);
				UserPermission.FINE_LOCATION.request(getActivity());
			}
		});

		setOnPermissionIgnoreListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocalyticsReporting.reportAmbientAlertApp(false);
				UserPermission.FINE_LOCATION.ignore(getActivity(), true);
				// Only the decline path navigates, and it replaces the whole navigation root
				// rather than pushing a screen.
				getNavigator().setRoot(new LocationPermissionFrag());
			}
		});
	}
}
