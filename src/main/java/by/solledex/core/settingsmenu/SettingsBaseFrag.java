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
     * Create a new instance
     * @param title the title of the Frag, will be set at the top
     * @param layoutResId the layout for this Frag
     * @return the Frag
     */
    public static SettingsBaseFrag newInstance(String title, int layoutResId) {
        // Both values are kept in the frag's arguments, so they survive recreation.
        SettingsBaseFrag frag = new SettingsBaseFrag();
        Bundle args = new Bundle();
        args.putString("screenTitle", title);
        args.putInt("layoutResId", layoutResId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void setScrollableContentView(LayoutInflater inflater,
                                         ViewGroup parent,
                                         Bundle savedInstanceState) {
        // Reads the values from this frag's arguments at inflate time.
        Bundle args = getArguments();
        inflater.inflate(args.getInt("layoutResId"), parent);
        setTitle(args.getString("screenTitle"));
        setNavigationMode(NavigationMode.BACK);
    }

}
