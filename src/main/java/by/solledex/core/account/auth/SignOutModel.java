/*
 * Signs the user out by wiping cached API data, removed-transaction records, permission ignore
 * settings, onboarding cards and the AuthStore preferences, then reports completion through a
 * Callback. It asks Google to sign out only when a Google auth code is stored.
 */
package by.solledex.core.account.auth;

import android.support.annotation.NonNull;

import by.solledex.core.BaseApp;
import by.solledex.core.Callback;
import by.solledex.core.UserPermission;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.transactions.RemoveTransactionModel;
import by.solledex.core.wallet_onboarding.OnboardingCardStore;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

//TODO: move to an AsyncTask
public class SignOutModel {

    private WallabyApi api;
    private RemoveTransactionModel removeTransactionModel;

    public SignOutModel(WallabyApi api, RemoveTransactionModel removeTransactionModel) {
        this.api = api;
        this.removeTransactionModel = removeTransactionModel;
    }

    /**
     * Remove all data
     * @param callback
     * FIXME: Endpoints should not be forgotten on updates
     */
    public void signOut(GoogleApiClient mGoogleApiClient, final Callback<Void> callback) {
        api.forgetEverything();
        removeTransactionModel.clearRemovedTransactions();

        for (UserPermission permission : UserPermission.values())
            permission.ignore(BaseApp.getInstance(), false);

        // The Google auth code must be read here, before AuthStore.clear below erases it. With a
        // code, the callback fires later from the Google result. Without one, it fires at once,
        // before the onboarding and AuthStore clears below have run.
        if (AuthStore.getInstance().getGoogleAuthCode() != null) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    callback.onCompleted(null);
                }

            });
        }
        else
            callback.onCompleted(null);

        OnboardingCardStore.getInstance().clear();
        AuthStore.getInstance().clear();
    }

}
