/*
 * Callback fired once a newly chosen PIN has been saved.
 */
package by.solledex.core.account.pin;

public interface PinView {
    void onNewPinSet();
}
