package by.solledex.core;

import android.os.Bundle;
import android.support.annotation.MenuRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A screen of tabs, one page fragment per {@link Screen}, in the order of getScreens. The pages
 * leave the toolbar alone: this fragment shows the menu of the selected page and tells the page
 * when the user selects it.
 */
public abstract class TabFrag extends BaseFrag {

    /**
     * One tab: its title, its page fragment and the toolbar menu shown while it is selected.
     */
    public static abstract class Screen {

        public abstract String getTitle();

        public abstract Fragment getFragment();

        /**
         * -1 means no menu.
         */
        @MenuRes
        public int getMenu() {
            return -1;
        }

        public Toolbar.OnMenuItemClickListener getMenuItemClickListener() {
            return null;
        }

        /**
         * Called each time the user moves to this tab; not for the tab the screen opens on.
         */
        public abstract void selected();
    }

    private ViewPager viewPager;

    public abstract Screen[] getScreens();

    /**
     * The index in getScreens of the tab shown first.
     */
    public abstract int getInitialScreenIndex();

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup parent, @Nullable Bundle savedInstanceState) {
        // inflate(layout, parent) attaches the layout to parent and returns parent, so the pager
        // is found through that view.
        View view = inflater.inflate(R.layout.frag_tab, parent);
        viewPager = (ViewPager) view.findViewById(R.id.tab_pager);

        // Read once. The adapter and the listener both index this array, so getScreens must give
        // the same tabs, in the same order, on every call.
        final Screen[] screens = getScreens();
        // Pages live in the child fragment manager, so they come back with this screen.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Called only for positions with no page in the child manager. Restored pages are
                // reused without calling getFragment.
                return screens[position].getFragment();
            }

            @Override
            public int getCount() {
                return screens.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return screens[position].getTitle();
            }
        });

        int initial = getInitialScreenIndex();
        // Without animation. initial must be a valid index into screens, or the next line throws.
        viewPager.setCurrentItem(initial, false);
        showToolbarOf(screens[initial]);

        // Added after the initial page is set, so only the user's moves count as selections.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showToolbarOf(screens[position]);
                screens[position].selected();
            }
        });
    }

    private void showToolbarOf(Screen screen) {
        setMenu(screen.getMenu());
        // A null listener clears the previous tab's handler.
        setMenuItemClickListener(screen.getMenuItemClickListener());
    }
}
