/*
 * Checks an existing PIN. Four digits go to VerifyPinPresenter.verifyPin, and the result comes
 * back as onPinVerified or onPinMismatch. The "delete_on_verify" argument picks the mode. When
 * false, the screen is a lock screen: it clears the last-success time, hides the toolbar and uses
 * PIN navigation. When true, back is allowed and the stored PIN is removed once it is verified.
 * Failures are counted, even across recreation, and from the fifth one a dialog signs the user
 * out, which ends in showSignedOut replacing the root with the login screen.
 */
package by.solledex.core.account.pin;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import by.solledex.core.BaseActivity;
import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.account.auth.AuthModel;
import by.solledex.core.account.auth.AuthStore;
import by.solledex.core.account.auth.SignOutModel;
import by.solledex.core.account.onboardinglogin.OnboardingLoginFrag;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.transactions.RemoveTransactionModel;

public class VerifyPinFrag extends BasePinFrag implements VerifyPinView {

    private VerifyPinPresenter presenter;
    /**
     * Null between attempts, because both result callbacks reset it.
     */
    private String pinCode;
    /**
     * Saved with the instance state, so the count survives when the fragment is recreated.
     */
    private int pinFailureCount;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key must match the one read back in setContentView.
        outState.putInt("pin_failure_count", pinFailureCount);
    }

    public static VerifyPinFrag newInstance(boolean isDeletingPinOnVerify) {
        VerifyPinFrag frag = new VerifyPinFrag();
        Bundle bundle = new Bundle();
        bundle.putBoolean("delete_on_verify", isDeletingPinOnVerify);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.setContentView(inflater, parent, savedInstanceState);
        if (savedInstanceState != null) {
            // Passing the current count as the default keeps it unchanged if the key is absent.
            pinFailureCount = savedInstanceState.getInt("pin_failure_count", pinFailureCount);
        }
        //verify pin can be called two ways: once verify period has expired, we want to disallow
        //backing and set pin mode to Pin.  Otherwise, we want to allow backing and go back to our settings
        if (!getArguments().getBoolean("delete_on_verify")) {
            // The last successful entry time is cleared only in lock-screen mode.
            AuthStore.getInstance().forceClearLastSuccesfulPinEntryTime();
            setToolbarVisibility(false);
            setNavigationMode(NavigationMode.PIN);
        } else {
            setTitle(getString(R.string.verify_pin));
            setNavigationMode(NavigationMode.BACK);
            setToolbarElevated(false);
            setToolbarVisibility(true);
        }
        ((TextView) rootView.findViewById(R.id.textViewPin)).setText(R.string.enter_your_pin_code);

        RemoveTransactionModel removeTransactionsModel = new RemoveTransactionModel(WallabyApi.getApi(), getContext());
        presenter = new VerifyPinPresenter(AuthModel.getInstance(), new SignOutModel(WallabyApi.getApi(), removeTransactionsModel));
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.attach(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detach();
    }

    @Override
    public void addPinDigit(String digit) {
        // Once four digits are sent, further keys are ignored until onPinVerified or onPinMismatch
        // sets pinCode back to null, so a PIN is never submitted twice while a check is pending.
        if (pinCode == null || pinCode.length() < 4) {
            if (pinCode == null) {
                pinCode = digit;
            } else {
                pinCode += digit;
            }
            incrementPinDot(pinCode);

            if (pinCode.length() == 4) {
                presenter.verifyPin(pinCode);
            }
        }
    }

    @Override
    public void removePinDigit() {
        // A submitted four-digit PIN cannot be shortened. The same 1-to-3-digit rule as in
        // SetPinFrag applies.
        if (pinCode != null && pinCode.length() > 0 && pinCode.length() < 4) {
            pinCode = pinCode.substring(0, pinCode.length() - 1);
            decrementPinDot(pinCode);
        }
    }

    @Override
    public void onPinVerified() {
        //clear pin failure count
        pinFailureCount = 0;
        if (getArguments().getBoolean("delete_on_verify")) {
            // removePin receives the entered PIN, so this must run before pinCode is set to null
            // below.
            AuthStore.getInstance().removePin(pinCode);
        }

        pinCode = null;

        //stamp last time that the user entered the pin correctly
        AuthStore.getInstance().stampLastSuccessfulPinEntryTimeEpochMS();

        //back to settings
        getNavigator().pressBack();
    }

    @Override
    public void onPinMismatch() {
        // A successful verification resets this count to zero, so only failures in a row reach the
        // threshold.
        pinFailureCount++;
        pinCode = null;
        Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.pin_shake);
        shake.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearPinDots();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // As in SetPinFrag, the dots clear only when the shake animation ends.
        rootView.findViewById(R.id.pin_entry_dots_container).startAnimation(shake);

        // Uses >= so the dialog appears on the fifth failure and again on any later failure if it
        // was dismissed without signing out.
        if (pinFailureCount >= 5) {
            new AlertDialog.Builder(getActivity(), R.style.DialogTheme).setMessage(R.string.pin_failure).setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The cast requires the host activity to be a BaseActivity, because that is
                    // where the GoogleApiClient for sign-out comes from.
                    presenter.signOutUser(((BaseActivity) getActivity()).getGoogleApiClient());
                }
            }).show();
        }
    }

    /**
     * Called through VerifyPinPresenter once sign-out completes.
     */
    public void showSignedOut() {
        getNavigator().setRoot(OnboardingLoginFrag.newInstanceSkipTutorial());
    }
}
