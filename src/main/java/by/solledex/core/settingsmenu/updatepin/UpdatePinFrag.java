/*
 * Runs the change-PIN flow as a small state machine over four-digit entries. The current PIN is
 * checked by the presenter first; then a new PIN is typed twice and, if both entries match, saved.
 * Digits arrive through addPinDigit, and a full entry goes to onPinEntered, which acts on
 * currentStateInPinChange. The presenter reports results through the show methods, which move the
 * state and reset the entry and prompt via changePinEntryState. A successful save returns to the
 * settings screen.
 */
package by.solledex.core.settingsmenu.updatepin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.account.auth.AuthModel;
import by.solledex.core.account.pin.BasePinFrag;
import by.solledex.core.settingsmenu.SettingsFrag;

public class UpdatePinFrag extends BasePinFrag {

    private UpdatePinPresenter presenter;

    private String pinCode = null;
    private String existingPinEntry = null;
    private String newPinFirstEntry = null;
    private String newPinConfirmationEntry = null;
    TextView pinPrompt;
    /**
     * Starts at verifying the existing PIN. Each error state accepts input like the state it
     * retries.
     */
    private StateInPinChange currentStateInPinChange = StateInPinChange.VERIFYING_EXISTING_PIN;

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setContentView(inflater, container, savedInstanceState);

        setTitle(getString(R.string.update_pin_code));
        setNavigationMode(NavigationMode.BACK);
        setToolbarElevated(false);

        showEnterExistingPinEntry();

        presenter = new UpdatePinPresenter(AuthModel.getInstance());
    }

    /**
     * Clears every stored entry and the dots, then looks up pinPrompt. changePinEntryState later
     * writes to this same view, so this must run before any state change.
     */
    private void showEnterExistingPinEntry() {
        pinCode = null;
        existingPinEntry = null;
        newPinFirstEntry = null;
        newPinConfirmationEntry = null;
        clearPinDots();

        pinPrompt = (TextView) rootView.findViewById(R.id.textViewPin);
        pinPrompt.setText(R.string.enter_your_pin_code);
    }

    @Override
    public void addPinDigit(String digit) {
        // Digits are ignored once four are held. At the fourth digit the entry goes to
        // onPinEntered, and pinCode stays full until a state change clears it.
        if(pinCode == null || pinCode.length() < 4) {
            if (pinCode == null) {
                pinCode = digit;
            } else {
                pinCode += digit;
            }

            incrementPinDot(pinCode);

            if (pinCode.length() == 4) {
                onPinEntered(pinCode);
            }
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

    /**
     * Each error state behaves like the state it follows. A wrong existing PIN is checked again. A
     * mismatched confirmation is compared again with the kept first entry, so after a mismatch the
     * user retypes only the confirmation.
     */
    public void onPinEntered(String pin){
        switch (currentStateInPinChange) {
            case VERIFYING_EXISTING_PIN:
                // No state change happens here, so pinCode stays at four digits and further input
                // is blocked until the presenter replies.
                existingPinEntry = pin;
                presenter.confirmExistingPin(existingPinEntry);
                break;
            case EXISTING_PIN_CONFIRM_ERROR:
                existingPinEntry = pin;
                presenter.confirmExistingPin(existingPinEntry);
                break;
            case ENTERING_NEW_PIN:
                newPinFirstEntry = pin;
                changePinEntryState(StateInPinChange.CONFIRMING_NEW_PIN);
                break;
            case CONFIRMING_NEW_PIN:
                trySetNewPin(pin);
                break;
            case NEW_PIN_CONFIRM_ERROR:
                trySetNewPin(pin);
                break;
        }
    }

    /**
     * For example, a first entry of 1234 and a confirmation of 1243 differ, so the confirmation is
     * dropped and the mismatch prompt is shown. Typing 1234 again then sends it to the presenter.
     */
    private void trySetNewPin(String pin) {
        newPinConfirmationEntry = pin;
        if (newPinConfirmationEntry.equals(newPinFirstEntry)) {
            presenter.SetNewPin(newPinConfirmationEntry);
        } else {
            newPinConfirmationEntry = null;
            changePinEntryState(StateInPinChange.NEW_PIN_CONFIRM_ERROR);
        }
    }

    public void showPinUpdateComplete() {
        getNavigator().goBackTo(SettingsFrag.class);
    }

    /**
     * Every state change empties the current entry and the dots before the prompt changes, so each
     * state starts from an empty entry.
     */
    private void changePinEntryState(StateInPinChange nextState) {
        pinCode = null;
        clearPinDots();
        currentStateInPinChange = nextState;

        switch (currentStateInPinChange){
            case VERIFYING_EXISTING_PIN:
                pinPrompt.setText(getString(R.string.enter_your_pin_code));
                break;
            case EXISTING_PIN_CONFIRM_ERROR:
                pinPrompt.setText(getString(R.string.pin_incorrect));
                break;
            case ENTERING_NEW_PIN:
                pinPrompt.setText(getString(R.string.enter_your_new_pin));
                break;
            case CONFIRMING_NEW_PIN:
                pinPrompt.setText(getString(R.string.confirm_new_pin));
                break;
            case NEW_PIN_CONFIRM_ERROR:
                pinPrompt.setText(getString(R.string.pin_not_a_match));
                break;
        }
    }

    public void showExistingPinConfirmed() {
        // show new pin entry
        changePinEntryState(StateInPinChange.ENTERING_NEW_PIN);
    }

    public void showExistingPinEntryError() {
        existingPinEntry = null;
        newPinFirstEntry = null;
        newPinConfirmationEntry = null;
        changePinEntryState(StateInPinChange.EXISTING_PIN_CONFIRM_ERROR);
    }

    /**
     * After a failed save the flow restarts from verifying the current PIN, so the user must enter
     * it again.
     */
    public void showPinSaveError() {
        pinCode = null;
        existingPinEntry = null;
        newPinFirstEntry = null;
        newPinConfirmationEntry = null;
        changePinEntryState(StateInPinChange.VERIFYING_EXISTING_PIN);
    }

    @Override
    public void removePinDigit() {
        // Backspace works only while one to three digits are held. A full entry waiting on
        // onPinEntered or the presenter cannot be edited.
        if(pinCode != null && (pinCode.length() > 0 && pinCode.length() < 4)) {
            pinCode = pinCode.substring(0, pinCode.length() - 1);
            decrementPinDot(pinCode);
        }
    }

    enum StateInPinChange {
        VERIFYING_EXISTING_PIN,
        EXISTING_PIN_CONFIRM_ERROR,
        ENTERING_NEW_PIN,
        CONFIRMING_NEW_PIN,
        NEW_PIN_CONFIRM_ERROR
    }
}
