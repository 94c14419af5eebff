package by.solledex.core;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import by.solledex.core.ui.SpacingItemDecoration;

/**
 * BaseFrag whose content is a vertical RecyclerView inside a SwipeRefreshLayout.
 */
public class ListFrag extends BaseFrag {

    // -- Fields --

    public RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshContainer;

    // -- Lifecycle --

    @Override
    @CallSuper
    public void setContentView(final LayoutInflater inflater, final ViewGroup parent,
                               @Nullable final Bundle savedInstanceState) {
        // Inflating with a parent attaches the layout and returns the parent, so views are looked
        // up through it.
        final View rootView = inflater.inflate(R.layout.frag_list, parent);
        swipeRefreshContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_container);
        swipeRefreshContainer.setColorSchemeResources(R.color.app_color);

        // Disabled until a refresh listener is set.
        swipeRefreshContainer.setEnabled(false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        // Item spacing is taken from #getItemSpacing(), which subclasses can override.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // getItemSpacing is called from onViewCreated, so overrides must not depend on fields set
        // later.
        recyclerView.addItemDecoration(new SpacingItemDecoration(getContext(), getItemSpacing()));
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops a running refresh indicator on stop so it is not left spinning on return.
        if (swipeRefreshContainer.isRefreshing()) {
            refreshCompleted();
        }
    }

    // -- Settings --

    /**
     * The default item spacing for all list items.
     */
    public int getItemSpacing() {
        // Passed as is to SpacingItemDecoration.
        return 16;
    }

    // -- Listeners --

    /**
     * Set the listener for pull-to-refresh actions and enable the
     * SwipeRefreshLayout. This must be explicitly called by Fragments
     * that want pull-to-refresh in their list.
     */
    public void setOnRefreshListener(final SwipeRefreshLayout.OnRefreshListener listener) {
        swipeRefreshContainer.setEnabled(true);
        swipeRefreshContainer.setOnRefreshListener(listener);
    }

    /**
     * This method should be called from the implementing lists to let the
     * SwipeRefreshLayout know that the action completed.
     */
    public final void refreshCompleted() {
        swipeRefreshContainer.setRefreshing(false);
    }

}
