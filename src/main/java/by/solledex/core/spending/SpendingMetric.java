/*
 * Amount and display name of one chart entry.
 */
package by.solledex.core.spending;

public interface SpendingMetric {

    double getAmount();

    String getName();
}
