/*
 * Shows categories in a draggable, pull-to-refresh list and forwards clicks, drags and refreshes
 * to a CategoryPresenter. The presenter is attached and loads data in onStart. In onStop the
 * current order is committed, then the presenter is detached. Drag swaps reach the presenter
 * through onCategorySwap, which the adapter calls after moving its own list.
 */
package by.solledex.core.bestcard.categories;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import by.solledex.core.ListFrag;
import by.solledex.core.R;
import by.solledex.core.bestcard.details.category.CategoryDetailsFrag;
import by.solledex.core.reporting.LocalyticsReporting;
import by.solledex.core.ui.DraggableTouchHelper;
import by.solledex.core.ui.SpacingItemDecoration;

import java.util.List;

public class CategoryFrag extends ListFrag implements
        SwipeRefreshLayout.OnRefreshListener,
        CategoryAdapter.OnCategoryClickListener,
        CategoryDraggableAdapter.OnCategorySwapListener
{

    private CategoryPresenter presenter;
    private CategoryDraggableAdapter adapter;


    public CategoryFrag()
    {
        // Created once per fragment instance, so the same presenter is reattached across
        // stop/start cycles.
        presenter = new CategoryPresenter();
    }

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.setContentView(inflater, container, savedInstanceState);

        // Disable toolbar updates
        allowToolbarUpdates(false);

        // Set up RV list view...
        setSimpleEmptyText(getString(R.string.something_went_wrong));
        setOnRefreshListener(this);

        // Set up adapter, item spacing and drag handling
        adapter = new CategoryDraggableAdapter(this, this);
        // Uses the same 8 that getItemSpacing returns; keep the two in step.
        recyclerView.addItemDecoration(new SpacingItemDecoration(getContext(), 8));
        recyclerView.setAdapter(adapter);
        // The touch helper is given the adapter so drag gestures end up in its swap method.
        DraggableTouchHelper touchHelper = new DraggableTouchHelper(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchHelper);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.attach(this);
        presenter.getCategories();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Commit must come before detach; it sends the order held by the interactor, which is
        // non-null only after a successful load.
        presenter.commitCategoryOrder();
        presenter.detach();
    }

    @Override
    public int getItemSpacing() { return 8; }

    public void showCategories(List<Category> categories)
    {
        adapter.setCategories(categories);

    }

    @Override
    public void onCategoryClick(Category category)
    {
        LocalyticsReporting.reportBestCardCategory("category_details");
        // The clicked category, with its attached offers, is handed to the details screen.
        getNavigator().navigateTo(CategoryDetailsFrag.newInstance(category), true);
    }

    @Override
    public void onCategorySwap(int firstPosition, int secondPosition)
    {
        presenter.swapCategories(firstPosition, secondPosition);
    }

    @Override
    public void onRefresh()
    {
        // Refresh goes through the presenter's refresh path, which also ends the swipe indicator.
        presenter.refreshCategories();
    }
}
