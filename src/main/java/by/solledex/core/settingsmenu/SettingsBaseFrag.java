package by.solledex.core.settingsmenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import by.solledex.core.NavigationMode;
import by.solledex.core.ScrollableBaseFrag;

/**
 * A generic frag for the Settings menu
 */
public class SettingsBaseFrag extends ScrollableBaseFrag {
    /**
     * These are static, so the last newInstance call sets the title and layout for every instance,
     * including one the system recreates after process death.
     */
    private static String screenTitle;
    private static int layoutResId;

    /**
     * Create a new instance
     * @param title the title of the Frag, will be set at the top
     * @param layoutResId the layout for this Frag
     * @return the Frag
     */
    public static SettingsBaseFrag newInstance(String title, int layoutResId) {
        // Both values must be set before the frag is inflated; a second newInstance call made
        // first would change what this instance shows.
        SettingsBaseFrag.screenTitle = title;
        SettingsBaseFrag.layoutResId = layoutResId;
        return new SettingsBaseFrag();
    }

    @Override
    public void setScrollableContentView(LayoutInflater inflater,
                                         ViewGroup parent,
                                         Bundle savedInstanceState) {
        // Reads the static fields at inflate time, not at creation time.
        inflater.inflate(layoutResId, parent);
        setTitle(screenTitle);
        setNavigationMode(NavigationMode.BACK);
    }

}
