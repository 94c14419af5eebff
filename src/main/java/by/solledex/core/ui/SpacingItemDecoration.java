package by.solledex.core.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import by.solledex.core.other.UtilsUi;

/**
 * Puts a gap of the given number of dp between the rows of a list. A spacing of 0 adds nothing.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacingPx;

    public SpacingItemDecoration(Context context, int spacing) {
        // Turned into pixels once, here; a new display density needs a new decoration.
        spacingPx = UtilsUi.getDipValue(spacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every row but the first is pushed down, so the gap sits only between rows.
        if (parent.getChildAdapterPosition(view) > 0) {
            // A view with no adapter position (-1) is not pushed down either.
            outRect.top = spacingPx;
        }
    }
}
