/*
 * Pairs one card's details with a list of Bonus objects in a single holder; both are set once in
 * the constructor and only read back through getters, with no copying or null checks.
 */
package by.solledex.core.wallet.cards.carddetails;

import by.solledex.core.tracker.Bonus;
import by.solledex.core.wallet.cards.CustomerCardDetails;

import java.util.List;

public class CustomerCardDetailsAggregate {
    private CustomerCardDetails customerCardDetails;
    private List<Bonus> bonuses;

    public CustomerCardDetailsAggregate(CustomerCardDetails customerCardDetails, List<Bonus> bonuses) {
        this.customerCardDetails = customerCardDetails;
        this.bonuses = bonuses;
    }

    public CustomerCardDetails getCustomerCardDetails() {
        return customerCardDetails;
    }

    public List<Bonus> getBonuses() {
        return bonuses;
    }
}
