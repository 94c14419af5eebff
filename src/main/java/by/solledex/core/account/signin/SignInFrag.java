/*
 * Sign-in screen built on the shared account authentication fragment, for an existing user since
 * newUser returns false. It registers itself as the event reporter, so continue and
 * terms-of-service taps arrive back here as analytics events. A Google sign-in that succeeds
 * resets navigation to the home screen, and one that fails shows a long toast. A request for the
 * Google user account resets navigation to the PIN setup screen. Back also resets the root to the
 * onboarding login screen instead of popping.
 */
package by.solledex.core.account.signin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.account.auth.AccountAuthFrag;
import by.solledex.core.account.pin.SetPinFrag;
import by.solledex.core.reporting.LocalyticsReporting;
import by.solledex.core.reporting.ScreenReporter;

public class SignInFrag extends AccountAuthFrag implements AccountAuthFrag.EventReporter {

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The super call comes first so that the base content exists before the title, navigation
        // mode and reporter are set.
        super.setContentView(inflater, parent, savedInstanceState);
        ScreenReporter.reportScreen("Account_Sign_in");
        setTitle(getString(R.string.sign_in));
        setNavigationMode(NavigationMode.BACK);
        // Without this registration, the onContinue and onTosClick callbacks below are not
        // delivered to this fragment.
        setEventReporter(this);
    }

    @Override
    protected void onGoogleConnectionSuccess() {
        LocalyticsReporting.reportAccountSignIn("google");
        getNavigator().setRoot(getFragmentProvider().getHomeFrag());
    }

    @Override
    protected void onGoogleConnectionFailure() {
        Toast.makeText(getContext(), getString(R.string.oops_google_authentication_has_failed), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onGoToGoogleUserAccountRequested() {
        // SetPinFrag is created with true and replaces the whole navigation stack.
        getNavigator().setRoot(SetPinFrag.newInstance(true));
    }

    @Override
    protected boolean newUser() {
        return false;
    }

    @Override
    public boolean onBackPress() {
        getNavigator().setRoot(getFragmentProvider().getOnboardingLoginFrag(true));
        // Returning true marks the back press as handled after the root has been replaced.
        return true;
    }

    @Override
    public void onContinue(final String idMode, final boolean isValid) {
        // idMode must be non-null, because equals is called on it; both branches report the same
        // text as idMode, so "mobile" reports "mobile" and "email" reports "email".
        LocalyticsReporting.reportAccountSignIn(idMode.equals("mobile") ? "mobile" : idMode);
    }

    @Override
    public void onTosClick(boolean isChecked) {
        // The "tos" event is reported whether the box was checked or unchecked.
        LocalyticsReporting.reportAccountSignIn("tos");
    }

}
