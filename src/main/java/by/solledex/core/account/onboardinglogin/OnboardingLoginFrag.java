/*
 * Runs the onboarding pager: four tutorial layouts, the last of which holds the sign-in and
 * get-started buttons. The adapter inflates each page, and when it builds the last one it calls
 * back into this fragment through SignInViewInitListener. This lets the fragment wire those
 * buttons and attach a tap counter that leads to a password-gated server environment picker.
 * Scrolling updates the paging dots and hides the skip link on the last page. The "isNewUser"
 * preference is cleared whenever the screen is set up, and it is set again only when get started
 * is tapped.
 */
package by.solledex.core.account.onboardinglogin;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import by.solledex.core.BaseFrag;
import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.ServerEnvironment;
import by.solledex.core.account.signin.SignInFrag;
import by.solledex.core.reporting.LocalyticsReporting;
import by.solledex.core.reporting.ScreenReporter;
import by.solledex.core.searchnetworks.CardNetworkSearchFrag;
import by.solledex.core.wallet_onboarding.OnboardingCardStore;

public class OnboardingLoginFrag extends BaseFrag implements OnboardingLoginView, SignInViewInitListener {

    public View rootView;

    public LinearLayout pagingDotsContainer;
    /**
     * Holds one dot per page, in page order. It is filled at the end of setContentView and read by
     * updatePaging.
     */
    public ImageView[] pagingDots;

    public TextView skipButton;

    public ViewPager viewPager;

    private TextView signInButton;

    /**
     * Builds the fragment with a flag argument that makes setContentView jump straight to the
     * sign-in page. Only the presence of the key is checked, so its value does not matter.
     */
    public static OnboardingLoginFrag newInstanceSkipTutorial() {
        OnboardingLoginFrag onboardingLoginFrag = new OnboardingLoginFrag();
        Bundle args = new Bundle();
        args.putBoolean("skip_tutorial_boolean", true);
        onboardingLoginFrag.setArguments(args);
        return onboardingLoginFrag;
    }

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_onboarding_login, root);

        ScreenReporter.reportScreen("Get_Started");

        setToolbarVisibility(false);
        setNavigationMode(NavigationMode.NONE);

        pagingDotsContainer = (LinearLayout) rootView.findViewById(R.id.paging_dots_container);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager_onboarding);
        // The adapter gets this fragment as its SignInViewInitListener, so the last page's buttons
        // are bound by onSignInViewInitialized.
        viewPager.setAdapter(new OnboardingPagingAdapter(this));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled passes the leftmost visible page, so the dots and skip link
                // follow a drag as it happens, not only after a page settles.
                updatePaging(position);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        skipButton = (TextView) rootView.findViewById(R.id.skip_button);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps to the final page, index count - 1, which is 3 with four layouts.
                int totalPageCount = viewPager.getAdapter().getCount();
                viewPager.setCurrentItem(totalPageCount - 1);
            }
        });

        if (getArguments() != null && getArguments().containsKey("skip_tutorial_boolean")) {
            viewPager.setCurrentItem(4, true);
        }

        // Clears any earlier new-user mark on each setup. The get-started button writes it back as
        // true.
        PreferenceManager.getDefaultSharedPreferences(getContext())
                .edit()
                .remove("isNewUser")
                .apply();

        // The four dot views must match the adapter's four pages, because updatePaging indexes
        // dots with the pager's position.
        pagingDots = new ImageView[4];
        pagingDots[0] = (ImageView) rootView.findViewById(R.id.paging_dot_1);
        pagingDots[1] = (ImageView) rootView.findViewById(R.id.paging_dot_2);
        pagingDots[2] = (ImageView) rootView.findViewById(R.id.paging_dot_3);
        pagingDots[3] = (ImageView) rootView.findViewById(R.id.paging_dot_4);
    }

    /**
     * Highlights the dot at pagePosition with the app-colour drawable and greys the rest. On the
     * last page (position 3 of 4) the skip link is hidden; on any other page it is shown. A
     * position with no matching dot leaves every dot grey.
     */
    public void updatePaging(int pagePosition) {

        if (pagePosition == viewPager.getAdapter().getCount() - 1) {
            skipButton.setVisibility(View.GONE);
        } else {
            skipButton.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < pagingDots.length; ++i) {
            if (i == pagePosition) {
                pagingDots[i].setBackground(ContextCompat.getDrawable(getContext(), R.drawable.paging_dot_app_color));
            } else {
                pagingDots[i].setBackground(ContextCompat.getDrawable(getContext(), R.drawable.paging_dot_grey));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void showTutorialStart() {
        // Returns the pager to the first tutorial page.
        viewPager.setCurrentItem(0);
    }

    @Override
    public void skipToLogin() {
        // Index 3 is the last page, the one carrying the sign-in buttons.
        viewPager.setCurrentItem(3);
    }

    @Override
    public void onCreateAccountClicked() {
        // Empties the onboarding card store before opening network search, so a new account starts
        // without earlier selections.
        OnboardingCardStore.getInstance().clear();
        getNavigator().navigateTo(new CardNetworkSearchFrag(), true);
    }

    @Override
    public void onSignInClicked() {

    }

    @Override
    public void onScrollViewPager() {

    }

    /**
     * Called by the adapter each time it inflates the last page. The pager may destroy and
     * recreate pages, so the listeners are bound again on each call.
     */
    @Override
    public void onSignInViewInitialized(View signInView) {
        signInView.findViewById(R.id.onboarding_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalyticsReporting.reportAppStart("sign_in");
                getNavigator().navigateTo(new SignInFrag(), true);
            }
        });

        signInView.findViewById(R.id.onboarding_get_started).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalyticsReporting.reportAppStart("get_started");
                // Marks the user as new in default shared preferences. setContentView clears this
                // mark the next time the screen is built.
                PreferenceManager.getDefaultSharedPreferences(getContext())
                        .edit()
                        .putBoolean("isNewUser", true)
                        .apply();
                getNavigator().navigateTo(getFragmentProvider().getCardNetworkSearchFrag(false), true);
            }
        });
    }

    /**
     * Counts taps on the environment switcher view on the last page. Each instance starts at zero,
     * and a new instance is made whenever that page is inflated again.
     */
    private class EnvironmentClickListener implements View.OnClickListener {
        private int clicks;

        @Override
        public void onClick(View view) {
            ++clicks;
            // Seven taps open the password prompt for the hidden environment switcher
            if (clicks == 7) {
                // Resets the count, so another seven taps are needed to reopen the prompt.
                clicks = 0;
                showPasswordDialog();
            }
        }

        @SuppressLint("InflateParams")
        private void showPasswordDialog() {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View layout = layoutInflater.inflate(R.layout.dialog_environment_password, null);
            final EditText password = (EditText) layout.findViewById(R.id.environment_password);

            final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.DialogTheme).setView(layout).create();
            password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (textView.getText().toString().equals("onewallet")) {
                            showEnvironmentDialog();
                        }
                        dialog.dismiss();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            dialog.show();
        }

        /**
         * Lists the environments with the current one pre-checked by its enum ordinal, so the
         * labels must stay in the same order as the ServerEnvironment constants. Saving maps the
         * checked row back to the constant at that index.
         */
        private void showEnvironmentDialog() {
            String[] items = {"Production", "Stage", "QA"};
            new AlertDialog.Builder(getActivity(), R.style.DialogTheme)
                    .setTitle("Environment")
                    .setSingleChoiceItems(items, ServerEnvironment.getEnvironment().ordinal(), null)
                    .setPositiveButton("save", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            AlertDialog alertDialog = (AlertDialog) dialog;
                            int position = alertDialog.getListView().getCheckedItemPosition();
                            ServerEnvironment.setEnvironment(ServerEnvironment.values()[position]);
                        }
                    })
                    .show();
        }
    }

    private class OnboardingPagingAdapter extends PagerAdapter {
        /**
         * Holds the page layouts in display order. Index 3 gets the sign-in callback and the
         * environment switcher, so reordering them means updating that index and the fragment's
         * hard-coded page numbers.
         */
        private int[] pageLayoutIds = new int[4];
        SignInViewInitListener signInViewInitializedListener;

        public OnboardingPagingAdapter(SignInViewInitListener signInViewInitializedListener) {
            pageLayoutIds[0] = R.layout.onboarding_right_card;
            pageLayoutIds[1] = R.layout.onboarding_monitor_spending;
            pageLayoutIds[2] = R.layout.onboarding_see_rewards;
            pageLayoutIds[3] = R.layout.onboarding_get_started;
            this.signInViewInitializedListener = signInViewInitializedListener;
        }

        @Override
        public int getCount() {
            return pageLayoutIds.length;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View layout = inflater.inflate(pageLayoutIds[position], collection, false);
            // Only the last page has the sign-in, get-started and environment switcher views, so
            // only that page is wired.
            if (position == 3) {
                signInViewInitializedListener.onSignInViewInitialized(layout);
                layout.findViewById(R.id.environment_switcher).setOnClickListener(new EnvironmentClickListener());
            }
            // The page must be added to the container here. isViewFromObject then matches it
            // because the returned key is the view itself.
            collection.addView(layout);
            return layout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            // Removes the view that instantiateItem added for this position.
            container.removeView((View) view);
        }
    }

}
