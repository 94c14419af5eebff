/*
 * Immutable pair of payee name and amount, read through SpendingMetric's getters. Unlike
 * SpendingCategory, its name cannot be changed after construction.
 */
package by.solledex.core.spending.details;

import by.solledex.core.spending.SpendingMetric;

/**
 * The total amount paid to one payee.
 */
public class SpendingPayee implements SpendingMetric {

    private final String name;
    private final double amount;

    public SpendingPayee(String name, double amount) {
        this.name = name;
        this.amount = amount;
    }

    @Override
    public double getAmount() {
        return amount;
    }

    @Override
    public String getName() {
        return name;
    }
}
