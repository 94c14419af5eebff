package by.solledex.core.blog;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page through onLoadMore when the list is scrolled to within a few rows of its
 * end. While loading is true no further page is asked for; it is cleared once more items arrive.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Rows left below the last visible item when the next page is asked for.
     */
    private static final int ROWS_LEFT = 5;

    private final GridLayoutManager layoutManager;
    private final int threshold;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    boolean loading = true;

    public EndlessRecyclerViewScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // Counted in items, not rows: with 3 columns the threshold is 15.
        this.threshold = ROWS_LEFT * layoutManager.getSpanCount();
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        // Only a growing count clears loading. A page that adds nothing keeps it set, so no
        // further page is asked for until resetState.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        // Example: 40 items, threshold 15 and last visible 26 give 41 > 40, so page 1 is asked
        // for.
        if (!loading && lastVisibleItemPosition + threshold > totalItemCount) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage, totalItemCount, view);
        }
    }

    /**
     * Starts over after the list was reloaded.
     */
    public void resetState() {
        currentPage = 0;
        previousTotalItemCount = 0;
        loading = true;
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
