package by.solledex.core.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * The grid form of {@link NonScrollableLinearLayoutManager}: it never scrolls itself.
 */
public class NonScrollableGridLayoutManager extends GridLayoutManager {

    public NonScrollableGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        // False hands vertical scroll gestures to the enclosing scroll view.
        return false;
    }
}
