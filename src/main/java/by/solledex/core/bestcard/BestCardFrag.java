/*
 * A tabbed container with three pages: nearby, online and category. Each page is described by a
 * Screen, which supplies a title, a page fragment, an optional search menu and a selected() hook.
 * create(position) reports the opening screen and stores that position in the arguments, and
 * getInitialScreenIndex reads it back. Each selected() hook reports analytics and then calls
 * reportPageChange. That method logs the move against the page being left and records the new page
 * in lastPage.
 */
package by.solledex.core.bestcard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import by.solledex.core.R;
import by.solledex.core.TabFrag;
import by.solledex.core.bestcard.categories.CategoryFrag;
import by.solledex.core.bestcard.nearby.NearbyFrag;
import by.solledex.core.bestcard.nearby.search.NearbySearchFrag;
import by.solledex.core.bestcard.online.OnlineFrag;
import by.solledex.core.bestcard.online.search.OnlineSearchFrag;
import by.solledex.core.reporting.LocalyticsReporting;
import by.solledex.core.reporting.ScreenReporter;

public class BestCardFrag extends TabFrag {

    /**
     * These three values index into the array from getScreens, so they must match its order. They
     * are also the values stored under "position".
     */
    public static final int NEARBY = 0;
    public static final int ONLINE = 1;
    public static final int CATEGORY = 2;

    /**
     * Starts at 0, which is NEARBY, before any selection, so the first page change is attributed
     * to the nearby page.
     */
    private int lastPage;

    public TabFrag.Screen nearbyScreen = new TabFrag.Screen() {
        @Override
        public String getTitle()
        {
            return getString(R.string.best_card_nearby_title);
        }

        @Override
        public Fragment getFragment()
        {
            return new NearbyFrag();
        }

        @Override
        public int getMenu()
        {
            return R.menu.search;
        }

        @Override
        public Toolbar.OnMenuItemClickListener getMenuItemClickListener()
        {
            return new Toolbar.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    getNavigator().navigateTo(new NearbySearchFrag(), true);
                    return true;
                }
            };
        }

        @Override
        public void selected()
        {
            // Reports the screen-specific event first; reportPageChange then logs the transition
            // and updates lastPage.
            LocalyticsReporting.reportBestCardNearby("merchant_search");
            ScreenReporter.reportScreen("Best_Card_Nearby");
            reportPageChange(NEARBY);
        }
    };

    public TabFrag.Screen onlineScreen = new Screen() {
        @Override public String getTitle()
        {
            return getString(R.string.best_card_online_title);
        }

        @Override public Fragment getFragment()
        {
            return new OnlineFrag();
        }

        @Override public int getMenu()
        {
            return R.menu.search;
        }

        @Override public Toolbar.OnMenuItemClickListener getMenuItemClickListener()
        {
            return new Toolbar.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    getNavigator().navigateTo(new OnlineSearchFrag(), true);
                    return true;
                }
            };
        }

        @Override
        public void selected()
         {
            // Same pattern as the nearby screen, with the online event name and page index.
            LocalyticsReporting.reportBestCardOnline("online_merchant_search");
             ScreenReporter.reportScreen("Best_Card_Online");
             reportPageChange(ONLINE);
         }
    };

    /**
     * Overrides neither getMenu nor getMenuItemClickListener, so this page uses whatever
     * TabFrag.Screen provides for those.
     */
    public TabFrag.Screen categoryScreen = new Screen() {
        @Override public String getTitle()
        {
            return getString(R.string.best_card_category_title);
        }

        @Override public Fragment getFragment()
        {
            return new CategoryFrag();
        }

        @Override
        public void selected()
         {
             ScreenReporter.reportScreen("Best_Card_Categories");
             reportPageChange(CATEGORY);
         }
    };

    /**
     * The switch has no default, so an unknown position skips analytics but is still stored, and
     * getInitialScreenIndex returns it unchanged.
     */
    public static Fragment create(int position)
    {
        switch (position) {
            case NEARBY: ScreenReporter.reportScreen("Best_Card_Nearby"); LocalyticsReporting.reportBestCard("nearby"); break;
            case ONLINE: ScreenReporter.reportScreen("Best_Card_Online"); LocalyticsReporting.reportBestCard("online"); break;
            case CATEGORY: ScreenReporter.reportScreen("Best_Card_Categories"); LocalyticsReporting.reportBestCard("category"); break;
        }

        Bundle args = new Bundle();
        args.putInt("position", position);
        Fragment fragment = new BestCardFrag();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public TabFrag.Screen[] getScreens()
    {
        return new TabFrag.Screen[] {
                nearbyScreen, onlineScreen, categoryScreen
        };
    }

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.setContentView(inflater, container, savedInstanceState);
        // Sets the container's own title; each page title comes from its Screen.
        setTitle(getString(R.string.best_card));

        // Create all pages at the same time.
        getViewPager().setOffscreenPageLimit(2);
    }

    @Override
    public int getInitialScreenIndex()
    {
        // Relies on the arguments that create sets; a BestCardFrag built without them has no
        // "position" to read.
        return getArguments().getInt("position");
    }

    public int getCurrentPage() {
        return lastPage;
    }

    /**
     * Worked case: with lastPage NEARBY and newPage ONLINE, it reports the "Best_Card_Online"
     * screen, calls reportBestCardNearby("best_card_online"), then sets lastPage to ONLINE. An
     * unknown newPage leaves method as "" and is still stored.
     */
    private void reportPageChange(int newPage) {

        String method = "";

        switch (newPage) {
            case NEARBY: ScreenReporter.reportScreen("Best_Card_Nearby"); method = "best_card_nearby"; break;
            case ONLINE: ScreenReporter.reportScreen("Best_Card_Online"); method = "best_card_online"; break;
            case CATEGORY: ScreenReporter.reportScreen("Best_Card_Categories"); method = "best_card_category"; break;
        }

        // Must run before lastPage is reassigned, because the event goes under the page being
        // left.
        switch (lastPage) {
            case NEARBY: LocalyticsReporting.reportBestCardNearby(method); break;
            case ONLINE: LocalyticsReporting.reportBestCardOnline(method); break;
            case CATEGORY: LocalyticsReporting.reportBestCardCategory(method); break;
        }

        lastPage = newPage;
    }
}
