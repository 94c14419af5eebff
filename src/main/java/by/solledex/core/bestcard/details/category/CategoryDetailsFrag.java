/*
 * Shows best-card details for one Category inside the shared details screen inherited from
 * BestCardDetailsFrag. newInstance stores the category in the arguments bundle under "category",
 * and setScrollableContentView reads it back, reports the screen and fills the header title and
 * category indicator. reportRecommendationProblem sends the same category as JSON to the report
 * screen with the CATEGORY type.
 */
package by.solledex.core.bestcard.details.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import by.solledex.core.bestcard.categories.Category;
import by.solledex.core.bestcard.details.BestCardDetailsFrag;
import by.solledex.core.desk_reporting.ReportBestCardDetailFrag;
import by.solledex.core.other.Log;
import by.solledex.core.other.Util;
import by.solledex.core.reporting.ScreenReporter;

import org.json.JSONException;

public class CategoryDetailsFrag extends BestCardDetailsFrag {
    private static final String TAG = CategoryDetailsFrag.class.getSimpleName();
    private Category category;

    public static CategoryDetailsFrag newInstance(Category category) {
        Bundle args = new Bundle();
        args.putParcelable("category", category);
        CategoryDetailsFrag fragment = new CategoryDetailsFrag();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object getDetailObject() {
        return category;
    }

    @Override
    public void setScrollableContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.setScrollableContentView(inflater, parent, savedInstanceState);
        ScreenReporter.reportScreen("Best_Card_Category_Detail");
        // The category field is null until this line runs, so getDetailObject returns null before
        // then.
        category = getArguments().getParcelable("category");
        setHeaderTitle(category.getName());
        setCategoryIndicator(category.getImageUrl());
    }

    @Override
    public void reportRecommendationProblem() {
        super.reportRecommendationProblem();
        try {
            getNavigator().navigateTo(ReportBestCardDetailFrag.newInstance(
                    ReportBestCardDetailFrag.ReportType.CATEGORY, getSelectedRecipeName(), Category.toJson(category), getRankedCards()));
        } catch (JSONException e) {
            // A failed Category.toJson is only logged. No navigation happens and the user stays on
            // this screen.
            Log.e(TAG, Util.getStackTrace(e));
        }
    }
}
