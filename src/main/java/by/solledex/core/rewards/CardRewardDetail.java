/*
 * Builds one card's reward summary from a JSON object: the constructor reads four text fields,
 * maps each entry of the "metrics" array to a Metric, keeps it in a list and folds it into running
 * totals through sortMetric. The getters then expose the earned and missed totals either as raw
 * doubles or as text from the shared currency formatter.
 */
package by.solledex.core.rewards;

import by.solledex.core.other.UtilsUi;
import by.solledex.core.wallet.cards.Metric;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardRewardDetail {
    private static final Metric.Mapper METRIC_MAPPER = new Metric.Mapper();
    private List<Metric> metricsList = new ArrayList<>();
    private String v1CardId;
    private String v1CardOfferName;
    private String v1ProviderName;
    private String v1ImageUrl;
    private double totalSpend = 0;
    private double totalEarn = 0;
    private double totalMiss = 0;


    public CardRewardDetail(JSONObject cardDetailsObject) {
        // optString falls back to an empty string when a key is missing, so missing keys give
        // empty strings rather than null.
        v1CardId = cardDetailsObject.optString("card_id");
        v1CardOfferName = cardDetailsObject.optString("cc_offer_name");
        v1ProviderName = cardDetailsObject.optString("cc_provider_name");
        v1ImageUrl = cardDetailsObject.optString("cc_offer_image_url");

        // optJSONArray returns null when "metrics" is absent, and then the loop below is skipped.
        JSONArray metrics = cardDetailsObject.optJSONArray("metrics");
        for (int i = 0; metrics != null && i < metrics.length(); i++) {

            // When mapping fails the metric stays null and is skipped, so it is neither added to
            // the list nor passed to sortMetric.
            Metric metric = null;
            try {
                metric = METRIC_MAPPER.fromJson(metrics.optJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (metric == null) {
                continue;
            }
            metricsList.add(metric);
            sortMetric(metric);
        }
    }

    public String getV1CardId() {
        return v1CardId;
    }

    public String getV1CardOfferName() {
        return v1CardOfferName;
    }

    public String getV1ProviderName() {
        return v1ProviderName;
    }

    public String getV1ImageUrl() {
        return v1ImageUrl;
    }

    /**
     * Only metrics with interval type 3 count. Type 2 values add into totalEarn and type 3 values
     * into totalMiss, so two type 2 metrics of 5.0 and 2.5 give 7.5, while a type 1 metric with a
     * positive category id replaces totalSpend instead of adding to it.
     */
    private void sortMetric(Metric metric) {
        if (metric.getType() == 1 && metric.getIntervalType() == 3 && metric.getTransactionCategoryId() > 0) {
            totalSpend = metric.getValue();
        }
        if (metric.getType() == 2 && metric.getIntervalType() == 3) {
            totalEarn += metric.getValue();
        }
        if (metric.getType() == 3 && metric.getIntervalType() == 3) {
            totalMiss += metric.getValue();
        }

    }

    public String getDollarsEarned() {
        return UtilsUi.currencyFormat.format(totalEarn);
    }

    public String getDollarsMissed() {
        return UtilsUi.currencyFormat.format(totalMiss);
    }

    public double getAmountEarned() {
        return totalEarn;
    }

    public double getAmountMissed() {
        return totalMiss;
    }
}
