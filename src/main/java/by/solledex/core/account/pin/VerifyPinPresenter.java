/*
 * Links VerifyPinFrag to AuthModel for PIN checks and to SignOutModel for signing out. Results are
 * passed to enqueueViewOperation rather than calling the view directly from the model callbacks.
 */
package by.solledex.core.account.pin;

import by.solledex.core.BasePresenter;
import by.solledex.core.Callback;
import by.solledex.core.ViewMode;
import by.solledex.core.account.auth.AuthModel;
import by.solledex.core.account.auth.SignOutModel;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;

public class VerifyPinPresenter extends BasePresenter<VerifyPinFrag> {

    private AuthModel model;

    private SignOutModel signOutModel;

    public VerifyPinPresenter(AuthModel authModel, SignOutModel signOutModel) {
        model = authModel;
        this.signOutModel = signOutModel;
    }

    /**
     * Every onError from AuthModel.verifyPin is reported as onPinMismatch, so the fragment counts
     * it as a failed attempt.
     */
    public void verifyPin(String pinUserEntry) {
        model.verifyPin(pinUserEntry, new AuthModel.Callback() {
            @Override
            public void onComplete(Map<String, String> data) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.onPinVerified();
                    }
                });
            }

            @Override
            public void onError() {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.onPinMismatch();
                    }
                });
            }
        });
    }

    public void signOutUser(GoogleApiClient googleApiClient) {
        // Unlike the result callbacks, the loading mode is set on the view at once, so the screen
        // shows loading while sign-out runs.
        view.setViewMode(ViewMode.LOADING);
        signOutModel.signOut(googleApiClient, new Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showSignedOut();
                    }
                });
            }
        });
    }
}
