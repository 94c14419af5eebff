package by.solledex.core.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical list that never scrolls itself, for lists placed inside a scroll view; the
 * surrounding view does the scrolling.
 */
public class NonScrollableLinearLayoutManager extends LinearLayoutManager {

    public NonScrollableLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        // False leaves vertical scrolling to the surrounding scroll view; a vertical list already
        // cannot scroll sideways.
        return false;
    }
}
