/*
 * Creates a PIN in two passes, four digits into pinCode and then four into confirmPinCode. When
 * the confirmation is complete, confirmPin either hands a matching PIN to SetPinPresenter or
 * resets both passes with a shake. Once the save completes, the presenter calls onNewPinSet, which
 * moves on to a location permission screen, to settings or to home. The "is_onboarding" argument
 * chooses the toolbar menu, the back behaviour and that last destination. The presenter is
 * attached in onStart and detached in onStop.
 */
package by.solledex.core.account.pin;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.UserPermission;
import by.solledex.core.account.auth.AuthModel;
import by.solledex.core.account.priming.AmbientAlertsPermissionFrag;
import by.solledex.core.account.priming.LocationPermissionFrag;
import by.solledex.core.settingsmenu.SettingsFrag;

public class SetPinFrag extends BasePinFrag implements PinView, Toolbar.OnMenuItemClickListener {

    private SetPinPresenter presenter;
    /**
     * Which pass is active depends only on pinCode: below four digits (or null) digits go to
     * pinCode, otherwise they go to confirmPinCode.
     */
    private String pinCode = null;
    private String confirmPinCode = null;

    /**
     * The argument is read in setContentView, onBackPress and onNewPinSet. A fragment built
     * without this factory has no arguments, so those getBoolean calls would fail.
     */
    public static SetPinFrag newInstance(boolean isOnboarding) {
        SetPinFrag frag = new SetPinFrag();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_onboarding", isOnboarding);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.setContentView(inflater, parent, savedInstanceState);

        setTitle(getString(R.string.set_pin_code));

        // Only onboarding gets the pin menu, whose pin_settings item onMenuItemClick handles.
        if (getArguments().getBoolean("is_onboarding")) {
            setMenu(R.menu.pin);
            setNavigationMode(NavigationMode.PIN);
        } else {
            setNavigationMode(NavigationMode.BACK);
        }
        setMenuItemClickListener(this);
        setToolbarElevated(false);
        presenter = new SetPinPresenter(AuthModel.getInstance());

        // Starts from a clean first pass: both PIN strings null, dots dimmed and the first prompt
        // shown.
        showFirstPinEntry();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // During onboarding this item leaves the screen without saving a PIN. It follows the same
        // route as onNewPinSet's onboarding branch: fine location is checked first, then coarse,
        // otherwise home. The click is always reported as handled.
        if (item.getItemId() == R.id.pin_settings) {
            if(UserPermission.FINE_LOCATION.showPermissionDialog(getActivity())) {
                getNavigator().setRoot(new AmbientAlertsPermissionFrag());
            } else if (UserPermission.COARSE_LOCATION.showPermissionDialog(getActivity())) {
                getNavigator().setRoot(new LocationPermissionFrag());
            } else {
                getNavigator().setRoot(getFragmentProvider().getHomeFrag());
            }
        }
        return true;
    }

    @Override
    public boolean onBackPress() {
        // Returning false leaves the back press unhandled during onboarding. Outside onboarding it
        // goes back to SettingsFrag.
        if (getArguments().getBoolean("is_onboarding")) {
            return false;
        } else {
            getNavigator().goBackTo(SettingsFrag.class);
            return true;
        }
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

        // Trace: keys 1,2,3,4 build pinCode "1234", and the fourth one calls showConfirmPinEntry.
        // Keys 1,2,3,4 then build confirmPinCode, and its fourth digit calls confirmPin.
        if (pinCode != null && pinCode.length() >= 4) {
            if (confirmPinCode == null) {
                confirmPinCode = digit;
            } else {
                confirmPinCode += digit;
            }
            incrementPinDot(confirmPinCode);

            if (confirmPinCode.length() == 4) {
                confirmPin();
            }
        } else {
            if (pinCode == null) {
                pinCode = digit;
            } else {
                pinCode += digit;
            }
            incrementPinDot(pinCode);

            if (pinCode.length() == 4) {
                showConfirmPinEntry();
            }
        }
    }

    /**
     * Resets both passes. This is also the state showConfirmCodeError leaves behind, apart from
     * the prompt text.
     */
    public void showFirstPinEntry() {
        pinCode = null;
        confirmPinCode = null;
        clearPinDots();
        ((TextView) rootView.findViewById(R.id.textViewPin)).setText(R.string.set_a_pin);
    }

    /**
     * Keeps the finished pinCode and clears only the confirmation, so the dots restart from empty
     * for the second pass.
     */
    public void showConfirmPinEntry() {
        confirmPinCode = null;
        clearPinDots();
        ((TextView) rootView.findViewById(R.id.textViewPin)).setText(R.string.confirm_new_pin);
    }

    /**
     * Clearing both strings sends the next digit back to the first pass, as if the user were
     * choosing a new PIN again.
     */
    public void showConfirmCodeError() {
        pinCode = null;
        confirmPinCode = null;
        Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.pin_shake);
        shake.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The dots are dimmed only after the shake ends, so they stay filled while it
                // plays.
                clearPinDots();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        rootView.findViewById(R.id.pin_entry_dots_container).startAnimation(shake);
        ((TextView) rootView.findViewById(R.id.textViewPin)).setText(R.string.pin_not_a_match);
    }

    @Override
    public void removePinDigit() {

        // Only a PIN with 1 to 3 digits can be shortened. A completed pinCode (4 digits) skips the
        // first branch, which lets backspace act on the confirmation during the second pass. A
        // confirmation that reached four digits has already been checked by confirmPin.
        if (pinCode != null && pinCode.length() > 0 && pinCode.length() < 4) {
            pinCode = pinCode.substring(0, pinCode.length() - 1);
            decrementPinDot(pinCode);
        } else if (confirmPinCode != null && confirmPinCode.length() > 0 && confirmPinCode.length() < 4) {
            confirmPinCode = confirmPinCode.substring(0, confirmPinCode.length() - 1);
            decrementPinDot(confirmPinCode);
        }
    }

    /**
     * pinCode is non-null here, because the confirmation pass is only reached after pinCode has
     * four digits.
     */
    public void confirmPin() {
        if (pinCode.equals(confirmPinCode)) {
            presenter.setNewPin(pinCode);
        } else {
            showConfirmCodeError();
        }
    }

    @Override
    public void onNewPinSet() {
        // Same routing as the pin_settings menu item. The only difference is that, outside
        // onboarding, it goes back to SettingsFrag rather than to home.
        if(UserPermission.FINE_LOCATION.showPermissionDialog(getActivity())) {
            getNavigator().setRoot(new AmbientAlertsPermissionFrag());
        } else if (UserPermission.COARSE_LOCATION.showPermissionDialog(getActivity())) {
            getNavigator().setRoot(new LocationPermissionFrag());
        } else {
            if (!getArguments().getBoolean("is_onboarding")) {
                getNavigator().goBackTo(SettingsFrag.class);
            } else {
                getNavigator().setRoot(getFragmentProvider().getHomeFrag());
            }
        }
    }
}
