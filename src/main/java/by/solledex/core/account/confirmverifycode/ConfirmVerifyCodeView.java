/*
 * Callbacks the verification presenter uses to update the code entry screen with prompts, results
 * and error dialogs.
 */
package by.solledex.core.account.confirmverifycode;

public interface ConfirmVerifyCodeView {

    void showInvalidCodeDialog();

    void onCodeConfirmed();

    void showCodeConfirmErrorDialog();

    void showErrorDialog();

    void showPromptForUserIdType(String userIdType, String userId);
}
