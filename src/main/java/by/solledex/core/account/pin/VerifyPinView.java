/*
 * Outcomes of a PIN check, reported back by VerifyPinPresenter.
 */
package by.solledex.core.account.pin;

public interface VerifyPinView {
    void onPinVerified();

    void onPinMismatch();
}
