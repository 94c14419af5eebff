/*
 * Sets up the create-account screen on top of the shared account auth fragment. It reuses the
 * parent's layout and button, relabels them for sign-up, and marks the onboarding card store as
 * belonging to a new user. It registers itself as the parent's event reporter, so continue and
 * terms clicks arrive here for analytics. A Google sign-in success tracks an Adjust event and an
 * account-create report, then makes the home screen the navigation root. A failure only shows a
 * toast.
 */
package by.solledex.core.account.createaccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.account.auth.AccountAuthFrag;
import by.solledex.core.account.onboardinglogin.OnboardingLoginFrag;
import by.solledex.core.account.pin.SetPinFrag;
import by.solledex.core.reporting.LocalyticsReporting;
import by.solledex.core.wallet_onboarding.OnboardingCardStore;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

public class CreateAccountFrag extends AccountAuthFrag implements AccountAuthFrag.EventReporter {

    private TextView accountSignInMessage;
    private TextView alreadyHaveAccountPrompt;

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        // The parent call runs first because the lookups below go through getView() and use the
        // inherited button.
        super.setContentView(inflater, root, savedInstanceState);

        setTitle(getString(R.string.create_account));
        setNavigationMode(NavigationMode.BACK);

        // Flags the shared onboarding store as holding a new user before any account step runs.
        OnboardingCardStore.getInstance().setNewUser(true);

        accountSignInMessage = (TextView) getView().findViewById(R.id.account_signin_message);
        accountSignInMessage.setText(getString(R.string.save_your_wallet_and_preferences));

        alreadyHaveAccountPrompt = (TextView) getView().findViewById(R.id.dont_or_already_have_account_prompt);
        alreadyHaveAccountPrompt.setText(getString(R.string.already_have_account));

        // On this screen the inherited button leads to sign-in. It reports the choice, then makes
        // the onboarding pager the root, opened at its last page.
        createOrSignInAccountButton.setText(getString(R.string.sign_in));
        createOrSignInAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalyticsReporting.reportAccountCreate("sign_in", hasError());
                getNavigator().setRoot(OnboardingLoginFrag.newInstanceSkipTutorial());
            }
        });

        // Registers this fragment as the receiver of onContinue and onTosClick.
        setEventReporter(this);
    }

    @Override
    protected void onGoogleConnectionSuccess() {
        AdjustEvent event = new AdjustEvent(getString(R.string.adjust_account_create));
        Adjust.trackEvent(event);

        LocalyticsReporting.reportAccountCreate("google", hasError());
        // The home screen replaces the navigation root instead of being stacked on this screen.
        getNavigator().setRoot(getFragmentProvider().getHomeFrag());
    }

    @Override
    protected void onGoogleConnectionFailure() {
        Toast.makeText(getContext(), getString(R.string.oops_google_authentication_has_failed), Toast.LENGTH_LONG).show();
    }

    /**
     * Replaces the navigation root with the PIN setup screen instead of stacking it.
     */
    @Override
    protected void onGoToGoogleUserAccountRequested() {
        getNavigator().setRoot(SetPinFrag.newInstance(true));
    }

    /**
     * Tells the parent this flow always treats the user as new.
     */
    @Override
    protected boolean newUser() {
        return true;
    }

    /**
     * Reports the identifier type as the account-create source. A call with idType "mobile"
     * reports "mobile", and any other value is reported unchanged.
     */
    @Override
    public void onContinue(String idType, boolean fromError) {
        String idIndicator = (idType.equals("mobile")) ? "mobile" : idType;
        LocalyticsReporting.reportAccountCreate(idIndicator, fromError);
    }

    @Override
    public void onTosClick(boolean fromError) {
        LocalyticsReporting.reportAccountCreate("tos", fromError);
    }
}
