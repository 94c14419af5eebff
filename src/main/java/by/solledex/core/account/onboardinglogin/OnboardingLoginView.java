/*
 * Lists the page jumps and button callbacks an onboarding login screen must handle.
 */
package by.solledex.core.account.onboardinglogin;

public interface OnboardingLoginView {

    void showTutorialStart();
    void skipToLogin();

    void onCreateAccountClicked();
    void onSignInClicked();

    void onScrollViewPager();

}
