/*
 * Callback that receives the sign-in page view once a pager inflates it.
 */
package by.solledex.core.account.onboardinglogin;

import android.view.View;

public interface SignInViewInitListener {
    void onSignInViewInitialized(View signInView);
}
