/*
 * Connects the sign-in fragment to AuthModel. Each request puts the view into LOADING mode, hands
 * the work to the model and turns every model callback into a Runnable passed to
 * enqueueViewOperation rather than touching the view directly from the callback. Each such
 * Runnable shows the outcome and returns the view to NORMAL mode. Both request methods use view
 * immediately, so they must be called while the presenter is attached.
 */
package by.solledex.core.account.auth;

import by.solledex.core.BasePresenter;
import by.solledex.core.ViewMode;

import java.util.Map;

public class AccountAuthPresenter extends BasePresenter<AccountAuthFrag> {
    private AuthModel model;

    public AccountAuthPresenter(AuthModel model) {
        this.model = model;
    }

    /**
     * Sends the id and id type given to a request for a verification code
     */
    public void sendVerificationCode(String accountUserId, String userIdType) {
        // The model reports format errors synchronously, before any network call, so the queued
        // Runnable may follow this loading switch almost at once.
        view.setViewMode(ViewMode.LOADING);
        model.requestNewVerifyCode(accountUserId, userIdType, new AuthModel.VerifyCodeRequestCallback() {
            @Override
            public void onInvalidPhoneFormat() {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showInvalidPhoneFormatDialog();
                        // The dialog is shown first and the loading state cleared after it, the
                        // same order used for each failure.
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }

            @Override
            public void onInvalidEmailFormat() {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showInvalidEmailFormatDialog();
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }

            @Override
            public void onUserDoesNotExist() {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showUserDoesNotExistDialog();
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }

            @Override
            public void onVerifyCodeRequested() {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        // Loading is cleared before navigation, so the view leaves this screen in
                        // its normal state.
                        view.setViewMode(ViewMode.NORMAL);
                        view.onVerificationCodeRequested();
                    }
                });
            }
        });
    }

    /**
     * Triggered from onStart when the stored sign-in is a Google one, and exchanges the saved
     * Google code for tokens.
     */
    public void getAccessTokensForGoogle() {
        view.setViewMode(ViewMode.LOADING);
        model.getAuthTokensForGoogleUser(new AuthModel.Callback() {
            @Override
            public void onComplete(Map<String, String> data) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.setViewMode(ViewMode.NORMAL);
                        // On success the fragment opens the Google user's account through its
                        // subclass hook.
                        view.goToGoogleUserAccount();
                    }
                });
            }

            @Override
            public void onError() {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showGoogleSignInError();
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }
        });
    }
}
