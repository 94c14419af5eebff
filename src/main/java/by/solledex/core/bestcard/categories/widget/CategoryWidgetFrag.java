/*
 * Shows a home-screen widget listing at most three categories. The fragment owns a presenter that
 * loads categories on each start and lets go of the view on stop, and the presenter calls back
 * showCategories or changes the view mode. A "view more" button opens the category tab of
 * BestCardFrag, and tapping a category opens its details screen; both actions report an event
 * first.
 */
package by.solledex.core.bestcard.categories.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import by.solledex.core.R;
import by.solledex.core.bestcard.BestCardFrag;
import by.solledex.core.bestcard.categories.Category;
import by.solledex.core.bestcard.categories.CategoryAdapter;
import by.solledex.core.bestcard.details.category.CategoryDetailsFrag;
import by.solledex.core.home.WidgetListFrag;
import by.solledex.core.other.Util;
import by.solledex.core.reporting.LocalyticsReporting;

import java.util.List;

public class CategoryWidgetFrag extends WidgetListFrag implements CategoryAdapter.OnCategoryClickListener {

    private CategoryAdapter adapter;
    /**
     * Created with the fragment and kept across stop and start; only the attach and detach calls
     * change between lifecycles.
     */
    private CategoryWidgetPresenter presenter = new CategoryWidgetPresenter();

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.setContentView(inflater, parent, savedInstanceState);
        setTitle(getString(R.string.categories_caps));
        setButtonActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalyticsReporting.reportHome("widget_category_view_more");
                getNavigator().navigateTo(BestCardFrag.create(BestCardFrag.CATEGORY), true);
            }
        });

        // The presenter switches to ViewMode.EMPTY when no categories come back, and this message
        // is meant for that state.
        setSimpleEmptyText(getString(R.string.something_went_wrong));

        // The fragment itself receives row taps through onCategoryClick.
        adapter = new CategoryAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attach must come before getCategories, because the presenter calls setViewMode on its
        // view right away.
        presenter.attach(this);
        presenter.getCategories();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops the presenter's link to this view; the next onStart attaches again and fetches the
        // list again.
        presenter.detach();
    }

    public void showCategories(List<Category> categories) {
        // Util.trim limits the list to three entries, so the widget never shows more than three
        // rows.
        adapter.setCategories(Util.trim(categories, 3));
    }

    @Override
    public void onCategoryClick(Category category) {
        LocalyticsReporting.reportHome("widget_category_view_category");
        getNavigator().navigateTo(CategoryDetailsFrag.newInstance(category), true);
    }
}
