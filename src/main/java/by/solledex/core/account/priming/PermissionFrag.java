/*
 * Base screen for permission prompts, used by each priming fragment in this package.
 * setScrollableContentView inflates one shared layout into the scrollable parent and caches its
 * text, image and button views. Subclasses then fill that text and image and attach click
 * listeners through the setters. Every setter dereferences a cached view, so the setters work only
 * after the base setScrollableContentView has run.
 */
package by.solledex.core.account.priming;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.ScrollableBaseFrag;

public class PermissionFrag extends ScrollableBaseFrag {
	private TextView info;
	private TextView extraInfo;
	private ImageView infoGraphic;
	private Button permissionGrant;
	private TextView permissionIgnore;

	@CallSuper // calling super is required
	@Override
	public void setScrollableContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		// With a non-null parent and no attachToRoot argument, inflate attaches the layout to
		// parent and returns parent, so the lookups below search within parent.
		View rootView = inflater.inflate(R.layout.frag_generic_permission, parent);
		// Each screen built on this class sets NavigationMode.NONE.
		setNavigationMode(NavigationMode.NONE);

		info = (TextView) rootView.findViewById(R.id.permission_info);
		extraInfo = (TextView) rootView.findViewById(R.id.permission_extra_info);
		infoGraphic = (ImageView) rootView.findViewById(R.id.permission_info_graphic);

		permissionGrant = (Button) rootView.findViewById(R.id.permission_grant);
		permissionIgnore = (TextView) rootView.findViewById(R.id.permission_ignore);
	}

	public void setInfo(String text) {
		info.setText(text);
	}

	/**
	 * This is the only place in this class that changes this view's visibility, so a screen that
	 * never calls it keeps the layout's default for the extra text.
	 */
	public void setExtraInfo(String text) {
		extraInfo.setText(text);
		extraInfo.setVisibility(View.VISIBLE);
	}

	/**
	 * getContext() is used to load the drawable, so this must run while the fragment is attached.
	 */
	public void setInfoGraphic(@DrawableRes int resId) {
		infoGraphic.setImageDrawable(ContextCompat.getDrawable(getContext(), resId));
	}

	public void setOnPermissionGrantListener(View.OnClickListener listener) {
		permissionGrant.setOnClickListener(listener);
	}

	public void setOnPermissionIgnoreListener(View.OnClickListener listener) {
		permissionIgnore.setOnClickListener(listener);
	}

	/**
	 * These final getters let subclasses customise the cached views beyond what the setters cover;
	 * the main info view has no getter.
	 */
	public final TextView getExtraInfo() {
		return extraInfo;
	}

	public final ImageView getInfoGraphic() {
		return infoGraphic;
	}

	public final Button getPermissionGrant() {
		return permissionGrant;
	}

	public final TextView getPermissionIgnore() {
		return permissionIgnore;
	}
}
