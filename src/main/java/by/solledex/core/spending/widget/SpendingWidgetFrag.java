package by.solledex.core.spending.widget;

import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import by.solledex.core.R;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.home.WidgetFrag;
import by.solledex.core.spending.SpendingCategory;
import by.solledex.core.spending.SpendingFrag;
import by.solledex.core.spending.SpendingModel;
import by.solledex.core.wallet.WalletFrag;
import by.solledex.core.wallet.banks.CustomerBankModel;
import by.solledex.core.wallet.cards.CustomerCardsV1Model;

import java.util.List;

/**
 * Shows metrics on the top five spending categories.
 */
public class SpendingWidgetFrag extends WidgetFrag {

    private View rootView;
    private SpendingWidgetPresenter presenter;
    /**
     * Running start angle of the ring segments, so each circular bar begins where the previous one
     * ended.
     */
    private float cumulativeDegrees;
    private int[] categoryColors;
    private final int[] categoryIndicatorIds = new int[] {
            R.id.spending_one_indicator,
            R.id.spending_two_indicator,
            R.id.spending_three_indicator,
            R.id.spending_four_indicator,
            R.id.spending_five_indicator
    };
    private final int[] regionIds = new int[] {
            R.id.spending_one_region,
            R.id.spending_two_region,
            R.id.spending_three_region,
            R.id.spending_four_region,
            R.id.spending_five_region,
    };
    private final int[] categoryProgressIds = new int[] {
            R.id.spending_one_progress,
            R.id.spending_two_progress,
            R.id.spending_three_progress,
            R.id.spending_four_progress,
            R.id.spending_five_progress
    };
    private final int[] categoryLabelIds = new int[] {
            R.id.spending_one_label,
            R.id.spending_two_label,
            R.id.spending_three_label,
            R.id.spending_four_label,
            R.id.spending_five_label
    };

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Set the root view.
        rootView = inflater.inflate(R.layout.view_spending_chart, parent);

        // Set the common card view items.
        setTitle(getString(R.string.spending));
        // Hard-coded five-slot arrays: the index passed to setSpendingCategoryView must stay
        // between zero and four.
        setSubtitle(getString(R.string.estimate_90_days));
        setSimpleEmptyText(getString(R.string.connect_bank_generic));

        // Pull out the colors for indicating categories.
        TypedArray colorsArray = getResources().obtainTypedArray(R.array.chart_colors);
        // The chart colour array needs at least five entries, because indexes up to four are read
        // from it.
        categoryColors = new int[colorsArray.length()];
        for (int i = 0; i < colorsArray.length(); i++) {
            categoryColors[i] = colorsArray.getColor(i, 0);
        }
        // A TypedArray must be recycled after use.
        colorsArray.recycle();

        // Construct the model and pass it to the presenter.
        CustomerBankModel bankModel = new CustomerBankModel(WallabyApi.getApi());
        CustomerCardsV1Model cardsModel = new CustomerCardsV1Model(WallabyApi.getApi());
        SpendingModel model = new SpendingModel(bankModel, cardsModel);
        presenter = new SpendingWidgetPresenter(model);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Enable changing the view from within the presenter.
        presenter.attach(this);

        // Inform the presenter it is time to display the spending metrics.
        presenter.getSpendingMetrics();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Disable view updates.
        presenter.detach();
    }

    /**
     * Indicates to the view that the spending categories have been calculated.
     *
     * @param topCategories the top five categories and their associated amounts
     * @param spentTotalUsd the total amount spent on the top categories
     * @param otherCategory the rest of the categories combined for analysis.
     */
    public void showSpendingMetrics(List<SpendingCategory> topCategories, double spentTotalUsd,
                                    @Nullable SpendingCategory otherCategory) {
        // Set the button to display details.
        setButtonText(getString(R.string.spending_widget_button));
        setButtonActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Display the categories in detail.
                SpendingFrag frag = new SpendingFrag();
                getNavigator().navigateTo(frag, true);
            }
        });

        // Reset the rotation offset of the progress bars.
        cumulativeDegrees = 0;

        // Set the spending category views.
        int topFiveCount;
        if (otherCategory == null) {
            topFiveCount = topCategories.size();
        } else {
            // With an "other" bucket, four real categories plus that bucket fill the five slots.
            topFiveCount = 4;
        }

        for (int i = 0; i < topFiveCount; i++) {
            setSpendingCategoryView(i, topCategories.get(i), spentTotalUsd);
        }

        if (otherCategory != null) {
            otherCategory.setName(getString(R.string.other));
            // The "other" bucket takes slot four, right after the top four.
            setSpendingCategoryView(topFiveCount, otherCategory, spentTotalUsd);
        }
    }

    /**
     * Indicates to the view that no banks are connected.
     */
    public void banksNotConnected() {
        setButtonText(getString(R.string.learn_more));
        setButtonActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Display the wallet page.
                WalletFrag frag = (WalletFrag) WalletFrag.create(WalletFrag.BANKS);
                getNavigator().navigateTo(frag, true);
            }
        });
    }

    /**
     * Sets the view for a given category.
     *
     * @param index where in the top five list this category resides
     * @param category the category to display data about
     * @param totalSpentCategories the total amount of money spent on all top five categories
     */
    private void setSpendingCategoryView(int index, final SpendingCategory category,
                                         double totalSpentCategories) {
        double categoryRatio = category.getAmount() / totalSpentCategories;
        ProgressBar progressBar = (ProgressBar) rootView.findViewById(categoryProgressIds[index]);

        // Set the progress bar.
        progressBar.setVisibility(View.VISIBLE);
        // Rounding up keeps tiny categories visible: a ratio of 0.004 still gives 1 percent.
        progressBar.setProgress((int) Math.ceil(100 * categoryRatio));
        progressBar.setRotation(cumulativeDegrees);
        // Rounding up here can push the sum of segments slightly past 360 degrees, for example
        // three thirds give 120 each but 0.334 would give 121.
        cumulativeDegrees += Math.ceil(360 * categoryRatio);
        // A fresh drawable is needed for each bar, so that tinting one does not tint the others
        // that share the resource.
        Drawable progressDrawable = ContextCompat.getDrawable(getContext(),
                R.drawable.progress_circular_multi);
        progressDrawable.setColorFilter(new PorterDuffColorFilter(categoryColors[index],
                PorterDuff.Mode.MULTIPLY));
        progressBar.setProgressDrawable(progressDrawable);

        // Update the label.
        TextView categoryLabel = (TextView) rootView.findViewById(categoryLabelIds[index]);
        categoryLabel.setText(category.getName());

        // Set up the visual indicator.
        rootView.findViewById(categoryIndicatorIds[index]).setBackgroundColor(categoryColors[index]);

        // Show the region in which we placed all of this data.
        rootView.findViewById(regionIds[index]).setVisibility(View.VISIBLE);
    }
}
