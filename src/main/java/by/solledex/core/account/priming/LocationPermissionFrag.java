/*
 * Shows the priming screen for coarse location while the app is in use, on the same layout as the
 * other permission screens. Accepting reports the choice and requests the permission. Declining
 * reports the choice, marks the permission as ignored, and replaces the navigation root with the
 * host activity's white-label permission screen, or with the home screen when there is none.
 */
package by.solledex.core.account.priming;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import by.solledex.core.BaseActivity;
import by.solledex.core.R;
import by.solledex.core.UserPermission;
import by.solledex.core.reporting.LocalyticsReporting;

public class LocationPermissionFrag extends PermissionFrag {
	@Override
	public void setScrollableContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		super.setScrollableContentView(inflater, parent, savedInstanceState);

		setTitle(getString(R.string.allow_location_while_using));
		setInfo(getString(R.string.location_priming));
		setInfoGraphic(R.drawable.location_priming);

		setOnPermissionGrantListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocalyticsReporting.reportLocationServicesApp(true);
				UserPermission.COARSE_LOCATION.request(getActivity());
			}
		});

		setOnPermissionIgnoreListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocalyticsReporting.reportLocationServicesApp(false);
				UserPermission.COARSE_LOCATION.ignore(getActivity(), true);
				// The cast assumes the host is a BaseActivity; any other host activity throws
				// ClassCastException here.
				Fragment whiteLabelPermissionFrag = ((BaseActivity) getActivity()).getWhiteLabelPermissionFrag();
				// Example: if getWhiteLabelPermissionFrag returns null, the new root is
				// getHomeFrag(); otherwise the white-label screen becomes the root.
				LocationPermissionFrag.this.getNavigator().setRoot(whiteLabelPermissionFrag == null ? getFragmentProvider().getHomeFrag() : whiteLabelPermissionFrag);
			}
		});
	}
}
