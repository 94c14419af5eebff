/*
 * Screen where the user types the verification code sent to their email or phone, and from which
 * they can ask for a new one. Key presses and button taps go to a ConfirmVerifyCodePresenter,
 * which calls the shared AuthModel and then calls back into the show methods here. The presenter
 * is attached in onStart, where it also fetches the stored sign-in id for the prompt, and detached
 * in onStop. On confirmation the screen reports analytics, starts ambient alerts and makes a
 * SetPinFrag the navigation root.
 */
package by.solledex.core.account.confirmverifycode;

import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import by.solledex.core.BaseFrag;
import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.account.auth.AuthModel;
import by.solledex.core.account.pin.SetPinFrag;
import by.solledex.core.ambientalerts.AmbientAlerts;
import by.solledex.core.other.UtilsUi;
import by.solledex.core.reporting.LocalyticsReporting;
import by.solledex.core.reporting.ScreenReporter;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

public class ConfirmVerifyCodeFrag extends BaseFrag implements ConfirmVerifyCodeView {

    /**
     * Both flags only ever go from false to true while the screen lives. They are sent with the
     * verification report in onCodeConfirmed, to tell whether a wrong code was entered and whether
     * a resend was asked for.
     */
    private boolean wrongVerificationCode, resendCode;
    private View rootView;
    private EditText verifyCodeEditText;
    private TextView prompt, resendCodeTextView;
    private ConfirmVerifyCodePresenter presenter;
    private String idMode;

    /**
     * Stores the id mode in the arguments; setContentView falls back to "email" when it is absent.
     */
    public static ConfirmVerifyCodeFrag newInstance(String idMode) {
        Bundle args = new Bundle();
        args.putString("id_mode", idMode);

        ConfirmVerifyCodeFrag frag = new ConfirmVerifyCodeFrag();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_confirm_verify_code, container);

        ScreenReporter.reportScreen("Account_Verification");

        setTitle(getString(R.string.verify));
        setNavigationMode(NavigationMode.BACK);

        //get userId/mode from arguments
        idMode = getArguments().getString("id_mode", "email");

        prompt = (TextView) rootView.findViewById(R.id.verify_prompt);

        verifyCodeEditText = (EditText) rootView.findViewById(R.id.verify_enter_code);
        verifyCodeEditText.setImeActionLabel(getString(R.string.next), KeyEvent.KEYCODE_ENTER);
        // Enter on the keyboard submits the code the same way as the next button. Only the
        // ACTION_DOWN event is handled, so the key release does not submit a second time.
        verifyCodeEditText.setOnKeyListener(new EditText.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;

                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    UtilsUi.hideSoftKeyboard(verifyCodeEditText);
                    presenter.confirmUserVerificationCode(verifyCodeEditText.getText().toString());
                    handled = true;
                }

                return handled;
            }
        });

        resendCodeTextView = (TextView) rootView.findViewById(R.id.verify_resend_code);

        resendCodeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //TODO: show confirmation dialog
                presenter.resendVerifyCode();
            }
        });

        rootView.findViewById(R.id.verify_next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.confirmUserVerificationCode(verifyCodeEditText.getText().toString());
            }
        });

        // Created last, but the listeners above read the presenter field only when they fire, so
        // by then it is set.
        presenter = new ConfirmVerifyCodePresenter(AuthModel.getInstance());
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.attach(this);
        // Attach must come first so the presenter has this view to work with when it sets the
        // loading mode and later shows the prompt.
        presenter.getPromptTextForUserIdType();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detach();
    }

    @Override
    public boolean onBackPress() {
        return false;
    }

    /**
     * Called with true when an error or resend dialog is dismissed, so the code entry container
     * can be used again.
     */
    public void enableVerifyLayout(boolean enable){
        View view = rootView.findViewById(R.id.verify_container);
        if(enable){
            view.setEnabled(true);
        } else{
            view.setEnabled(false);
        }
    }

    //FIXME: transaction manager in navigator for common things LIKE ACCOUNT OVERRIDE OLD ONES
    @Override
    public void showPromptForUserIdType(String userIdType, String userId) {
        String sPrompt = getString(R.string.we_sent_a);


        //TODO: use constants
        switch (userIdType) {
            case "email":
                sPrompt += getString(R.string.n_email_to) + userId + getString(R.string.with_a_verification_code) + getString(R.string.enter_it_now_to_verify);
                break;
            case "mobile":
                sPrompt += getString(R.string.text_to) + userId + getString(R.string.with_a_verification_code)+ getString(R.string.enter_it_now_to_verify);
                break;
        }

        prompt.setText(sPrompt);
    }

    @Override
    public void showInvalidCodeDialog() {
        wrongVerificationCode = true;

        (new AlertDialog.Builder(getActivity(), R.style.DialogTheme)).setTitle(R.string.verification_code_error).setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                enableVerifyLayout(true);
            }

        }).show();
    }

    @Override
    public void onCodeConfirmed() {
        //TODO: report on by view presenter not model
        LocalyticsReporting.reportAccountVerification(idMode, resendCode, wrongVerificationCode);

        // The isNewUser flag is removed after the account-creation event is tracked, so the event
        // fires once per flag.
        boolean isNewUser = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("isNewUser", false);
        if (isNewUser) {
            Adjust.trackEvent(new AdjustEvent(getString(R.string.adjust_account_create)));
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().remove("isNewUser").apply();
        }

        AmbientAlerts.start(getActivity());

        getNavigator().setRoot(SetPinFrag.newInstance(true));
    }

    @Override
    public void showCodeConfirmErrorDialog() {
        // Sets the same flag as showInvalidCodeDialog, so a rejected code and a badly formatted
        // one count alike in the report.
        wrongVerificationCode = true;

        (new AlertDialog.Builder(getActivity(), R.style.DialogTheme)).setTitle(R.string.verification_code_error).setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                enableVerifyLayout(true);
            }

        }).show();
    }

    //TODO: cancelable dialog without callbacks
    //TODO: use dialog manager inside navigaton to show dialogs
    @Override
    public void showErrorDialog() {
        (new AlertDialog.Builder(getActivity(), R.style.DialogTheme)).setTitle(R.string.error).setMessage(R.string.something_went_wrong).setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Dismissing the generic error returns to the navigator root rather than back to
                // code entry, unlike the other dialogs here.
                getNavigator().goToRoot();
            }

        }).show();
    }

    /**
     * Not part of ConfirmVerifyCodeView. The presenter calls it directly after a resend succeeds,
     * since its view type is this class.
     */
    public void showResendingVerificationCodeDialog() {
        resendCode = true;

        (new AlertDialog.Builder(getActivity(), R.style.DialogTheme)).setTitle(R.string.resending_verification_code).setMessage(R.string.we_are_sending_you_a_new_verification).setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                enableVerifyLayout(true);
            }

        }).show();
    }
}
