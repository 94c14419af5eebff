/*
 * Builds the legal screen. It inflates frag_legal, reports the screen view, sets the title and
 * switches to back navigation. It then wires four rows, each opening a StaticWebViewFrag built
 * from a title string and a URL string resource, so changing a destination only touches resources
 * and not this code. Every link navigates with true as the second argument, as the settings screen
 * does for its other sub-screens.
 */
package by.solledex.core.settingsmenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import by.solledex.core.BaseFrag;
import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.reporting.ScreenReporter;
import by.solledex.core.webview.StaticWebViewFrag;

/**
 * The {@link LegalFrag} contains
 *
 * <ol>
 *     <li>Terms of Service</li>
 *     <li>Privacy policy</li>
 *     <li>Disclaimer</li>
 *     <li>Licenses</li>
 * </ol>
 */
public class LegalFrag extends BaseFrag {
    @Override
    public void setContentView(LayoutInflater inflater,
                               ViewGroup parent,
                               Bundle savedInstanceState) {
        // With a non-null parent, inflate attaches the layout and returns parent itself, so the
        // findViewById lookups below search within parent.
        View rootView = inflater.inflate(R.layout.frag_legal, parent);
        ScreenReporter.reportScreen("Legal");
        setTitle(getString(R.string.legal));
        setNavigationMode(NavigationMode.BACK);
        rootView.findViewById(R.id.link_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Title and URL are read from resources at click time, not when the screen is
                // built, and the web view frag receives both as plain strings.
                getNavigator().navigateTo(
                        StaticWebViewFrag.newInstance(
                                getString(R.string.terms_of_use),
                                getString(R.string.url_tos)), true);
            }
        });
        rootView.findViewById(R.id.link_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getNavigator().navigateTo(
                        StaticWebViewFrag.newInstance(
                                getString(R.string.privacy),
                                getString(R.string.url_privacy)), true);
            }
        });
        rootView.findViewById(R.id.link_disclaimer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getNavigator().navigateTo(
                        StaticWebViewFrag.newInstance(
                                getString(R.string.disclaimer),
                                getString(R.string.url_disclaimer)), true);
            }
        });
        rootView.findViewById(R.id.link_licenses).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getNavigator().navigateTo(
                        StaticWebViewFrag.newInstance(
                                getString(R.string.licenses),
                                getString(R.string.url_license)), true);
            }
        });
    }
}
