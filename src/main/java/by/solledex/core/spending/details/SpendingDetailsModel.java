package by.solledex.core.spending.details;

import by.solledex.core.Callback;
import by.solledex.core.transactions.Transaction;
import by.solledex.core.transactions.TransactionsModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Model that provides the payees of a category and the amount spent with each of them.
 */
public class SpendingDetailsModel {

    private TransactionsModel transactionsModel;

    public SpendingDetailsModel(TransactionsModel transactionsModel) {
        this.transactionsModel = transactionsModel;
    }

    /**
     * Calculates the payees of a category and the amount spent with each of them.
     *
     * @param categoryName name of the category to get payees for
     * @param callback invoked once the metrics have been calculated
     */
    public void getSpendingPayees(final String categoryName, final SpendingPayeeCallback callback) {
        // Sum up the amount spent with each payee in the category.
        transactionsModel.getTransactions(new Callback<List<Transaction>>() {
            @Override
            public void onCompleted(List<Transaction> transactions) {
                Map<String, Double> payees = new HashMap<>();
                for (Transaction transaction : transactions) {
                    String category = transaction.getCategoryName();
                    String overCategoryName = transaction.getOverrideCategoryName();
                    if (overCategoryName != null) {
                        category = overCategoryName;
                    }
                    double amount = transaction.getAmount();
                    // Only outgoing money counts, and an override category replaces the original
                    // one when it is set.
                    if (categoryName.equals(category) && amount < 0) {
                        String payeeName = transaction.getPayee();
                        amount = Math.abs(amount);
                        // Repeated payees accumulate, so one entry holds the sum of all their
                        // debits.
                        if (payees.containsKey(payeeName)) {
                            amount += payees.get(payeeName);
                        }
                        payees.put(payeeName, amount);
                    }
                }

                // Sort the payees by how much was paid to them, in descending order.
                List<Map.Entry<String, Double>> entries = new LinkedList<>(payees.entrySet());
                // Reversing the ascending value order puts the largest spend first; equal amounts
                // keep no defined order because HashMap iteration is unordered.
                Collections.sort(entries, Collections.reverseOrder(
                        new Comparator<Map.Entry<String, Double>>() {
                            @Override
                            public int compare(Map.Entry<String, Double> a,
                                               Map.Entry<String, Double> b) {
                                return a.getValue().compareTo(b.getValue());
                            }
                        }));

                // Convert the payees into a flat list and find the combined amount of the top five
                // payees.
                double topFiveTotal = 0;
                List<SpendingPayee> spentPayees = new ArrayList<>(entries.size());
                for (int i = 0; i < entries.size(); i++) {
                    Map.Entry<String, Double> entry = entries.get(i);
                    SpendingPayee spentPayee = new SpendingPayee(entry.getKey(), entry.getValue());
                    spentPayees.add(spentPayee);
                    // Indices zero to four are the top five; for example, spends of 50, 30, 20,
                    // 10, 5 and 2 give a total of 115, leaving out the 2.
                    if (i <= 4) {
                        topFiveTotal += spentPayee.getAmount();
                    }
                }

                // Inform the presenter that the calculations are complete.
                callback.onCompleted(spentPayees, topFiveTotal);
            }
        });
    }

    /**
     * Callback to be notified when the spending data has been calculated.
     */
    public interface SpendingPayeeCallback {
        /**
         * Indicates to the callback that the spending data is ready to be retrieved.
         *
         * @param payees the payees and their associated amounts
         * @param topFiveTotal the total amount spent on the top five payees
         */
        void onCompleted(List<SpendingPayee> payees, double topFiveTotal);
    }
}
