/*
 * Relays Google sign-in events between an activity and the screens that care about them.
 * requestSignIn hands the request to the single RequestSignInListener given at construction.
 * connectionFailed fans out to every registered OnGoogleSignInChangeListener. handleSignInResult
 * saves the result in AuthStore and then resets navigation. The context passed in must be a
 * BaseActivity, because handleSignInResult casts it to reach the navigator.
 */
package by.solledex.core.account.auth;

import android.content.Context;

import by.solledex.core.BaseActivity;
import by.solledex.core.account.signin.SignInFrag;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleSignInManager {

    private RequestSignInListener mSignInListener;
    /**
     * Listeners are called in registration order. Registering the same listener twice makes it get
     * each failure twice, and unregister removes only one occurrence.
     */
    private List<OnGoogleSignInChangeListener> listeners = new ArrayList<OnGoogleSignInChangeListener>();
    private Context mContext;

    public GoogleSignInManager(RequestSignInListener mSignInListener, Context mContext) {
        this.mSignInListener = mSignInListener;
        this.mContext = mContext;
    }

    public interface OnGoogleSignInChangeListener {
        void onConnectionResult(GoogleSignInResult result);
        void onConnectionFailed();
    }

    public interface RequestSignInListener {
        void OnSignInRequested();
    }

    public void requestSignIn() {
        mSignInListener.OnSignInRequested();
    }

    public void connectionFailed() {
        for (OnGoogleSignInChangeListener listener : listeners)
            listener.onConnectionFailed();
    }

    public void register(OnGoogleSignInChangeListener listener) {
        listeners.add(listener);
    }

    public void unregister(OnGoogleSignInChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * On success, the email comes from the result's account and is saved as a login of type
     * "google". The server auth code comes from the separate account argument and is saved as
     * well. Either way, the navigation root is replaced by a new SignInFrag.
     */
    public void handleSignInResult(GoogleSignInResult result, GoogleSignInAccount account) {
        if (result.isSuccess()) {
            AuthStore.getInstance().storeLoginId(result.getSignInAccount().getEmail(), "google");
            AuthStore.getInstance().storeGoogleAuthCode(account.getServerAuthCode());
            ((BaseActivity) mContext).getNavigator().setRoot(new SignInFrag());
        }
        else
            ((BaseActivity) mContext).getNavigator().setRoot(new SignInFrag());
    }


}
