/*
 * Builds the sign-in screen where the user types an email address or phone number, switches
 * between the two, or chooses Google sign-in, account creation or the terms of use instead. The
 * typed id and the current mode go to an AccountAuthPresenter, which calls back into the dialog
 * methods or into onVerificationCodeRequested, and that last one opens the code confirmation
 * screen. setContentView creates the presenter and fetches the Google sign-in manager, so it must
 * run before onStart attaches them; onStop detaches both. Every failure shown sets an error flag,
 * which nothing in this class resets and which is passed to the optional EventReporter. Subclasses
 * decide what follows a Google connection result and how a Google user's account is opened.
 */
package by.solledex.core.account.auth;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import by.solledex.core.BaseActivity;
import by.solledex.core.BaseFrag;
import by.solledex.core.R;
import by.solledex.core.account.confirmverifycode.ConfirmVerifyCodeFrag;
import by.solledex.core.other.UtilsUi;
import by.solledex.core.reporting.LocalyticsReporting;
import by.solledex.core.searchnetworks.CardNetworkSearchFrag;
import by.solledex.core.webview.StaticWebViewFrag;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;

/**
 * Allows the user to enter a mobile phone number or email address for authentication.
 * Handles input errors. Also handles google sign in
 */
public abstract class AccountAuthFrag extends BaseFrag implements AccountAuthView, GoogleSignInManager.OnGoogleSignInChangeListener {
    /**
     * These values become idMode and are passed to AuthModel, which also uses them as the request
     * body field names, so "mobile" or "email" is the key the id is sent under.
     */
    public static final String PHONE = "mobile";
    public static final String EMAIL = "email";

    protected ImageView accountSigninGoogle;
    protected EditText accountUserIdEditText;
    protected Button continue_signin_button;
    protected TextView createOrSignInAccountButton;
    protected TextView usePhoneOrEmail;
    /**
     * Starts in email mode, and togglePhoneOrEmailSignIn is the only method here that changes it.
     */
    protected String idMode = EMAIL;
    private AccountAuthPresenter presenter;
    /**
     * Set to true by each failure dialog, toast or failed Google result, then reported through
     * EventReporter as hadError.
     */
    private boolean error;
    private EventReporter eventReporter;
    private GoogleSignInManager googleSignInManager;

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_account_signin, container);
        accountUserIdEditText = (EditText) root.findViewById(R.id.account_user_id_editText);

        usePhoneOrEmail = (TextView) root.findViewById(R.id.use_phone_or_email);
        usePhoneOrEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePhoneOrEmailSignIn();
            }
        });

        // The phone/email switch link is shown only while the id field has focus, and is hidden
        // again when focus leaves.
        accountUserIdEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    usePhoneOrEmail.setVisibility(View.GONE);
                else usePhoneOrEmail.setVisibility(View.VISIBLE);
            }
        });

        // The presenter is created here rather than in onStart, because onStart attaches it and
        // may call it at once.
        presenter = new AccountAuthPresenter(AuthModel.getInstance());

        accountUserIdEditText.setImeActionLabel(getString(R.string.next), KeyEvent.KEYCODE_ENTER);
        // Only the ACTION_DOWN event of Enter triggers a request, so one key press sends one
        // request and not a second one on key up. Returning true consumes the key.
        accountUserIdEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					UtilsUi.hideSoftKeyboard(accountUserIdEditText);
					presenter.sendVerificationCode(accountUserIdEditText.getText().toString(), idMode);
					return true;
				}
                return false;
            }
        });

        createOrSignInAccountButton = (TextView) root.findViewById(R.id.create_account_from_signIn);
        createOrSignInAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalyticsReporting.reportAccountSignIn("create_account");

                // Note that user is new
                PreferenceManager.getDefaultSharedPreferences(getContext())
                        .edit()
                        .putBoolean("isNewUser", true)
                        .apply();

                getNavigator().navigateTo(new CardNetworkSearchFrag());

            }
        });

        // The cast requires the host activity to be a BaseActivity; any other host throws
        // ClassCastException here.
        googleSignInManager = ((BaseActivity) getActivity()).getGoogleSignInManager();
        accountSigninGoogle = (ImageView) root.findViewById(R.id.account_signin_google);
        accountSigninGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signInWithGoogleAuth();
            }
        });

        continue_signin_button = (Button) root.findViewById(R.id.continue_signin_button);
        continue_signin_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.sendVerificationCode(accountUserIdEditText.getText().toString(), idMode);
            }
        });

        TextView termsOfUse = (TextView) root.findViewById(R.id.terms_of_use_textview);
        termsOfUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reporter is optional, so clicks still navigate when none has been set.
                if (eventReporter != null) {
                    eventReporter.onTosClick(error);
                }
                getNavigator().navigateTo(StaticWebViewFrag.newInstance(
                        getString(R.string.terms_of_use), getString(R.string.url_tos)));
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // While attached, presenter callbacks can reach this fragment; onStop detaches it again.
        presenter.attach(this);
        // Registered only between onStart and onStop, so Google connection results arrive only
        // while the screen is started.
        googleSignInManager.register(this);

        // Fetch access tokens if the stored sign in is a google one
        if (AuthStore.getInstance().getUserSignIn().containsKey("google"))
            presenter.getAccessTokensForGoogle();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detach();
        googleSignInManager.unregister(this);
    }

    public boolean hasError() {
        return error;
    }

    public void setEventReporter(EventReporter eventReporter) {
        this.eventReporter = eventReporter;
    }

    /**
     * The outcome arrives later, through onConnectionResult or onConnectionFailed.
     */
    private void signInWithGoogleAuth() {
        googleSignInManager.requestSignIn();
    }

    /**
     * Simple toggle to phone account signin if user is in email mode or email signin otherwise
     */
    public void togglePhoneOrEmailSignIn() {
        // A switch changes only the hint, the keyboard type and the mode sent with the next
        // request; any text already typed stays in the field.
        if (idMode.equals(EMAIL)) {
            idMode = PHONE;
            accountUserIdEditText.setHint(R.string.ten_digit_phone);
            accountUserIdEditText.setInputType(InputType.TYPE_CLASS_PHONE);
            usePhoneOrEmail.setText(R.string.enter_your_email_address_instead);
        } else {
            idMode = EMAIL;
            accountUserIdEditText.setHint(R.string.email);
            // The email variation is combined with the TYPE_CLASS_TEXT class bit.
            accountUserIdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            usePhoneOrEmail.setText(R.string.enter_your_phone_number_instead);
        }
    }

    @Override
    public void showInvalidPhoneFormatDialog() {
        // The flag is set before the dialog opens, and the OK button only dismisses the dialog,
        // leaving the user on this screen to correct the input.
        error = true;
        new AlertDialog.Builder(getContext(), R.style.DialogTheme)
                .setTitle(R.string.phone_format_incorrect)
                .setMessage(R.string.your_phone_number_was_not)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public void showInvalidEmailFormatDialog() {
        error = true;
        new AlertDialog.Builder(getContext(), R.style.DialogTheme)
                .setTitle(R.string.email_format_incorrect)
                .setMessage(R.string.your_email_was_incorrectly)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public void showUserDoesNotExistDialog() {
        error = true;
        new AlertDialog.Builder(getContext(), R.style.DialogTheme)
                .setTitle(R.string.sign_in_error)
                .setMessage(R.string.sign_in_error_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public void onVerificationCodeRequested() {
        // hadError reflects any failure earlier in this fragment's life, not only this attempt.
        if (eventReporter != null) {
            eventReporter.onContinue(idMode, error);
        }
        // idMode is passed on so the confirmation screen knows whether the code went to a phone or
        // an email address.
        getNavigator().navigateTo(ConfirmVerifyCodeFrag.newInstance(idMode), true);
    }

    @Override
    public void showGoogleSignInError() {
        error = true;
        new AlertDialog.Builder(getContext(), R.style.DialogTheme)
                .setTitle(R.string.sign_in_error)
                .setMessage(R.string.google_sign_in_failed)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public void onConnectionFailed() {
        error = true;
        Toast.makeText(getContext(), R.string.oops_google_authentication_has_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConnectionResult(GoogleSignInResult googleSignInResult) {
        // Both outcomes are handed to subclass hooks; only the failure path sets the error flag
        // here.
        if (googleSignInResult.isSuccess()) {
            onGoogleConnectionSuccess();
        } else {
            error = true;
            onGoogleConnectionFailure();
        }
    }

    protected abstract boolean newUser();

    protected abstract void onGoToGoogleUserAccountRequested();

    protected abstract void onGoogleConnectionSuccess();

    protected abstract void onGoogleConnectionFailure();

    /**
     * Called by the presenter once Google tokens have been obtained, and defers to the subclass
     * hook.
     */
    public void goToGoogleUserAccount() {
        onGoToGoogleUserAccountRequested();
    }

    /**
     * Optional listener for analytics-style events; hadError carries the error flag as it stood
     * when the event happened.
     */
    public interface EventReporter {
        void onContinue(String idMode, boolean hadError);

        void onTosClick(boolean hadError);
    }
}
