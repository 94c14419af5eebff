/*
 * Builds per-category spending totals from the customer's cards. It first asks whether any bank is
 * connected, then fetches the cards, requests the details of every card, and sums the matching
 * metrics into a shared map, waiting on a latch for up to a minute. The totals are sorted largest
 * first and summed into the overall spend. When there are more than five categories, everything
 * past the fourth is also folded into an unnamed other total. Results, and the no-bank or no-card
 * case, go to the caller's SpendingCategoryCallback.
 */
package by.solledex.core.spending;

import android.support.annotation.Nullable;

import by.solledex.core.Callback;
import by.solledex.core.other.Log;
import by.solledex.core.other.Util;
import by.solledex.core.wallet.banks.CustomerBankModel;
import by.solledex.core.wallet.cards.CustomerCardDetails;
import by.solledex.core.wallet.cards.CustomerCardV1;
import by.solledex.core.wallet.cards.CustomerCardsV1Model;
import by.solledex.core.wallet.cards.Metric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SpendingModel {

    private static final String TAG = SpendingModel.class.getName();

    private CustomerBankModel bankModel;

    private CustomerCardsV1Model cardsModel;

    public SpendingModel(CustomerBankModel bankModel, CustomerCardsV1Model cardsModel) {
        this.bankModel = bankModel;
        this.cardsModel = cardsModel;
    }

    /**
     * Receives either the sorted categories with their total and optional other total, or
     * banksNotConnected, which is also used when there are no cards.
     */
    public interface SpendingCategoryCallback {

        void onCompleted(
                List<SpendingCategory> spendingCategories,
                double summarySpend,
                @Nullable SpendingCategory otherCategory
        );

        void banksNotConnected();
    }

    public void getSpendingCategories(final SpendingCategoryCallback callback) {

        bankModel.hasConnectedBanks(new Callback<Boolean>() {

            @Override
            public void onCompleted(Boolean hasConnectedBanks) {

                if (!hasConnectedBanks) {
                    callback.banksNotConnected();
                    return;
                }

                cardsModel.fetchCustomerCards(new CustomerCardsV1Model.CardCallback() {

                    @Override
                    public void onCompleted(List<CustomerCardV1> cards) {

                        // One count per card; each detail callback counts down once, so the wait
                        // ends when every card has answered. With no cards the latch starts at
                        // zero and await returns at once, giving an empty result.
                        CountDownLatch latch = new CountDownLatch(cards.size());

                        // Written from the detail callbacks and read after the wait; every access
                        // holds the lock of the map, so late callbacks cannot corrupt it.
                        final Map<String, Double> spendingCategoryMap = new HashMap<>();

                        // Fetch the details of each card and sum its metrics per category
                        for (CustomerCardV1 card : cards) {

                            cardsModel.getCustomerCardDetails(
                                    card.getId(),
                                    new Callback<CustomerCardDetails>() {

                                        @Override
                                        public void onCompleted(CustomerCardDetails cardDetails) {

                                            // Iterate over the metric values
                                            for (Metric metric : cardDetails.getMetrics()) {

                                                // Only metrics of type 1 and interval type 3 are summed
                                                if (metric.getType() == 1 &&
                                                        metric.getIntervalType() == 3) {

                                                    String transactionCategory = metric
                                                            .getTransactionCategory();
                                                    // Metrics without a category, including the literal
                                                    // text "null", are skipped; the latch is still
                                                    // counted down after the loop.
                                                    if (transactionCategory == null ||
                                                            transactionCategory.equals("null")) {
                                                        continue;
                                                    }

                                                    double amount = metric.getValue();

                                                    // Read-add-write on the map must happen as one step:
                                                    // two cards reporting 10 and 15 for the same
                                                    // category must end at 25, not at whichever write
                                                    // lands last.
                                                    synchronized (spendingCategoryMap) {
                                                        if (spendingCategoryMap.containsKey(
                                                                transactionCategory)) {
                                                            amount += spendingCategoryMap.get(
                                                                    transactionCategory);
                                                        }

                                                        spendingCategoryMap.put(
                                                                transactionCategory,
                                                                amount
                                                        );
                                                    }
                                                }
                                            }

                                            latch.countDown();
                                        }

                                    }
                            );
                        }

                        try {
                            // The result of await is ignored: after 60 seconds the code goes on
                            // with the totals gathered so far, and an interrupt is only logged
                            // before carrying on the same way.
                            latch.await(60, TimeUnit.SECONDS);
                        } catch (InterruptedException exception) {
                            Log.e(TAG, Util.getStackTrace(exception));
                        }

                        List<Map.Entry<String, Double>> sorted;
                        synchronized (spendingCategoryMap) {
                            // The copy is taken under the lock, so sorting works on a snapshot
                            // that later callbacks cannot change.
                            sorted = new LinkedList<>(new HashMap<>(spendingCategoryMap).entrySet());
                        }

                        // Reversed ascending order of amounts gives largest first, for example 40,
                        // 25, 10.
                        Collections.sort(sorted,
                                Collections.reverseOrder(
                                        new Comparator<Map.Entry<String, Double>>() {

                                            @Override
                                            public int compare(
                                                    Map.Entry<String, Double> first,
                                                    Map.Entry<String, Double> second
                                            ) {
                                                return first.getValue().compareTo(second.getValue());
                                            }

                                        }))
                        ;

                        // Example: amounts 50, 30, 20, 10, 8, 5 give summarySpend 123, and the
                        // entries at index 4 and 5 (8 and 5) add to otherAmount 13.
                        double summarySpend = 0;

                        List<SpendingCategory> spendingCategories = new ArrayList<>(sorted.size());

                        double otherAmount = 0;

                        for (int i = 0; i < sorted.size(); i++) {

                            Map.Entry<String, Double> entry = sorted.get(i);

                            SpendingCategory spendingCategory = new SpendingCategory(
                                    entry.getKey(), entry.getValue()
                            );

                            spendingCategories.add(spendingCategory);

                            double categoryAmount = spendingCategory.getAmount();
                            summarySpend += categoryAmount;

                            // An index above 3 means past the four explicitly ranked categories;
                            // these still stay in spendingCategories for the list.
                            if (i > 3) {
                                otherAmount += categoryAmount;
                            }
                        }

                        SpendingCategory otherCategory = null;

                        // The other total exists only with six or more categories. With exactly
                        // five, the fifth keeps its own slot, and the amount accumulated for it in
                        // otherAmount is dropped.
                        if (spendingCategories.size() > 5) {
                            otherCategory = new SpendingCategory(null, otherAmount);
                        }

                        // The category list holds every category; only the chart uses the other
                        // total in place of entries past the fourth.
                        callback.onCompleted(spendingCategories, summarySpend, otherCategory);
                    }

                    @Override
                    public void onNoCardsAvailable() {
                        // Having no cards is reported through the same banksNotConnected path.
                        callback.banksNotConnected();
                    }

                });
            }
        });
    }
}
