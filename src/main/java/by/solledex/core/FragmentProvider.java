/*
 * Acts as the factory for the app's screens: callers ask it for a fragment instead of constructing
 * one. Because the class and its methods are not final, a subclass can swap any screen by
 * overriding a single method.
 */
package by.solledex.core;

import android.support.v4.app.Fragment;

import by.solledex.core.account.onboardinglogin.OnboardingLoginFrag;
import by.solledex.core.blog.BlogArticle;
import by.solledex.core.blog.BlogArticleFrag;
import by.solledex.core.blog.BlogFeedFrag;
import by.solledex.core.home.HomeFrag;
import by.solledex.core.home.settings.HomeSettingsFrag;
import by.solledex.core.searchnetworks.CardNetworkSearchFrag;

/**
 * Wrapper for Fragment instantiation.
 */
public class FragmentProvider {

    public Fragment getHomeFrag() {
        return new HomeFrag();
    }

    /**
     * True selects the factory method that skips the tutorial; false uses the plain constructor.
     */
    public Fragment getOnboardingLoginFrag(boolean skipTutorial) {
        return skipTutorial ? OnboardingLoginFrag.newInstanceSkipTutorial() : new OnboardingLoginFrag();
    }

    public CardNetworkSearchFrag getCardNetworkSearchFrag(boolean needsBackpressToOnboarding) {
        return new CardNetworkSearchFrag();
    }

    public HomeSettingsFrag getHomeSettingsFrag() {
        return new HomeSettingsFrag();
    }

    /**
     * The article is passed through the newInstance factory rather than a constructor argument.
     */
    public BlogArticleFrag getBlogArticleFrag(BlogArticle blogArticle) {
        return BlogArticleFrag.newInstance(blogArticle);
    }

    public BlogFeedFrag getBlogFeedFrag() {
        return new BlogFeedFrag();
    }
}
