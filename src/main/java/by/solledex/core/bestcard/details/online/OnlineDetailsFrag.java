/*
 * Shows best-card details for one online Merchant. newInstance stores the merchant in the
 * arguments bundle under "merchant", and setScrollableContentView reads it back and fills the
 * header title and image directly from it, without a presenter. reportRecommendationProblem
 * serializes the merchant with Merchant.Mapper and opens the report screen with the ONLINE type.
 */
package by.solledex.core.bestcard.details.online;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import by.solledex.core.bestcard.details.BestCardDetailsFrag;
import by.solledex.core.bestcard.online.Merchant;
import by.solledex.core.desk_reporting.ReportBestCardDetailFrag;
import by.solledex.core.other.Log;
import by.solledex.core.other.Util;
import by.solledex.core.reporting.ScreenReporter;

import org.json.JSONException;

public class OnlineDetailsFrag extends BestCardDetailsFrag {
    private static final String TAG = OnlineDetailsFrag.class.getSimpleName();
    private static final Merchant.Mapper MERCHANT_MAPPER = new Merchant.Mapper();

    private Merchant merchant;

    public static OnlineDetailsFrag newInstance(Merchant merchant) {
        Bundle args = new Bundle();
        args.putParcelable("merchant", merchant);
        OnlineDetailsFrag fragment = new OnlineDetailsFrag();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object getDetailObject() {
        return merchant;
    }

    @Override
    public void setScrollableContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.setScrollableContentView(inflater, parent, savedInstanceState);
        ScreenReporter.reportScreen("Best_Card_Online_Merchant");
        merchant = getArguments().getParcelable("merchant");
        setHeaderTitle(merchant.getName());
        // The image URL comes straight from the merchant, so no extra lookup is needed. The flag
        // is true here, whereas NearbyDetailsPresenter passes false for venue images.
        setHeaderImage(merchant.getImageUrl(), true);
    }

    @Override
    public void reportRecommendationProblem() {
        super.reportRecommendationProblem();
        try {
            getNavigator().navigateTo(ReportBestCardDetailFrag.newInstance(
                    ReportBestCardDetailFrag.ReportType.ONLINE, getSelectedRecipeName(), MERCHANT_MAPPER.toJson(merchant), getRankedCards()));
        } catch (JSONException e) {
            // A failed JSON mapping is only logged, and the report screen is not opened.
            Log.e(TAG, Util.getStackTrace(e));
        }
    }
}
