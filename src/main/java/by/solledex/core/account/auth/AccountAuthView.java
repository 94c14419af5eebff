/*
 * Outcomes the sign-in presenter reports back to the screen.
 */
package by.solledex.core.account.auth;

public interface AccountAuthView {

    void showInvalidPhoneFormatDialog();

    void showInvalidEmailFormatDialog();

    void showUserDoesNotExistDialog();

    void onVerificationCodeRequested();

    void showGoogleSignInError();

}
