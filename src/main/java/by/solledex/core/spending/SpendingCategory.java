package by.solledex.core.spending;

/**
 * The amount spent in one transaction category. The name may be null until set, as for the
 * "other" slice that the fragment names.
 */
public class SpendingCategory implements SpendingMetric {

    /**
     * Not final, unlike amount, so setName can name a slice after it is made.
     */
    private String name;
    private final double amount;

    public SpendingCategory(String name, double amount) {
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

    public void setName(String name) {
        this.name = name;
    }
}
