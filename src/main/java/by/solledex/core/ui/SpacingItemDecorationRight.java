package by.solledex.core.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import by.solledex.core.other.UtilsUi;

/**
 * For grids of tiles: leaves the given number of dp free on each tile's right edge and under it,
 * so the list background shows as a thin line between columns and rows.
 */
public class SpacingItemDecorationRight extends RecyclerView.ItemDecoration {

    private final int spacingPx;

    public SpacingItemDecorationRight(Context context, int spacing) {
        spacingPx = UtilsUi.getDipValue(spacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Set on every tile, including the last column and row, so the grid also keeps the gap on
        // its right and bottom edges.
        outRect.right = spacingPx;
        outRect.bottom = spacingPx;
    }
}
