/*
 * Draws a ring chart of up to five spending slices above a category list. setScrollableContentView
 * inflates the layout, loads the chart_colors palette and sets up the list, so it must run before
 * setSpendingCategoryView, which reads the root view and the palette. Each slice is a ProgressBar
 * filled to its share of the total and rotated to start where the previous slice ended, so calls
 * must come in slice order. Each call also shows that slot's legend row with its colour indicator
 * and label.
 */
package by.solledex.core.spending;

import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import by.solledex.core.R;
import by.solledex.core.ScrollableBaseFrag;
import by.solledex.core.ui.NonScrollableLinearLayoutManager;
import by.solledex.core.ui.SpacingItemDecoration;

/**
 * Base fragment for spending screens. Draws the circular spending graph at the
 * top of the screen along with the spending category list.
 *
 * @param <T> provides access to the spending metric attributes for drawing the
 *            graph.
 */
public class SpendingBaseFrag<T extends SpendingMetric> extends ScrollableBaseFrag {

    /**
     * An array of the various ProgressBar elements for drawing the graph
     */
    private final int[] progressIds = {
            R.id.spending_one_progress,
            R.id.spending_two_progress,
            R.id.spending_three_progress,
            R.id.spending_four_progress,
            R.id.spending_five_progress,
    };

    /**
     * An array of the various region elements
     */
    private final int[] regionIds = {
            R.id.spending_one_region,
            R.id.spending_two_region,
            R.id.spending_three_region,
            R.id.spending_four_region,
            R.id.spending_five_region,
    };

    /**
     * An array of the various indicator square color elements
     */
    private final int[] indicatorIds = {
            R.id.spending_one_indicator,
            R.id.spending_two_indicator,
            R.id.spending_three_indicator,
            R.id.spending_four_indicator,
            R.id.spending_five_indicator,
    };

    /**
     * An array of the various label TextViews
     */
    private final int[] labelIds = {
            R.id.spending_one_label,
            R.id.spending_two_label,
            R.id.spending_three_label,
            R.id.spending_four_label,
            R.id.spending_five_label,
    };

    /**
     * An array of the category colors defined in the chart_colors resource
     */
    private int[] categoryColors;

    /**
     * Running start angle for the next slice, in degrees; each setSpendingCategoryView call adds
     * its slice's rounded-up sweep.
     */
    private float cumulativeDegrees;

    private RecyclerView recyclerView;

    private View rootView;

    @Override
    @CallSuper
    public void setScrollableContentView(LayoutInflater inflater,
                                         ViewGroup parent,
                                         Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.frag_spending, parent);
        // The palette is copied into ints and the TypedArray is recycled at once; an entry that is
        // not a colour reads as 0.
        TypedArray ta = getResources().obtainTypedArray(R.array.chart_colors);

        categoryColors = new int[ta.length()];
        for (int i = 0; i < ta.length(); i++) {
            categoryColors[i] = ta.getColor(i, 0);
        }
        ta.recycle();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.spending_category_list);
        recyclerView.setLayoutManager(new NonScrollableLinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new SpacingItemDecoration(getContext(), 16));
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * index picks the slot (0 to 4, matching the five id arrays) and also indexes categoryColors,
     * so the palette needs at least index + 1 colours; summarySpend is the total every slice's
     * ratio divides by.
     */
    public void setSpendingCategoryView(int index, T metric, double summarySpend) {

        double ratio = metric.getAmount() / summarySpend;

        ProgressBar progressBar = (ProgressBar) this.rootView.findViewById(progressIds[index]);
        progressBar.setVisibility(View.VISIBLE);
        // Progress is the slice's percentage rounded up: amount 25 of total 100 gives ratio 0.25
        // and progress 25, while a third gives 33.33 and progress 34.
        progressBar.setProgress((int) Math.ceil(100 * ratio));
        progressBar.setRotation(cumulativeDegrees);
        // The sweep is rounded up the same way, so the 0.25 slice moves the next start from 0 to
        // 90 degrees.
        cumulativeDegrees += Math.ceil(ratio * 360);

        Drawable progressIcon = ContextCompat.getDrawable(
                this.getContext(),
                R.drawable.progress_circular_multi
        );
        // The circular drawable is tinted with the slot's palette colour by MULTIPLY blending
        // before it becomes the bar's progress drawable.
        progressIcon.setColorFilter(
                new PorterDuffColorFilter(categoryColors[index], PorterDuff.Mode.MULTIPLY)
        );

        progressBar.setProgressDrawable(progressIcon);

        TextView label = (TextView) this.rootView.findViewById(labelIds[index]);
        label.setText(metric.getName());

        this.rootView.findViewById(indicatorIds[index]).setBackgroundColor(
                categoryColors[index]
        );

        // Making the region visible reveals this slot's legend row; slots never passed here keep
        // whatever visibility the layout gives them.
        this.rootView.findViewById(regionIds[index]).setVisibility(View.VISIBLE);
    }
}
