/*
 * Contract for a view that shows searched cards beside the user's wallet cards.
 */
package by.solledex.core.searchcards;

import by.solledex.core.wallet.cards.CustomerCardV1;

import java.util.List;

public interface CardSearchView {
    void showCardSearchResult(List<CardV4> cards, List<CustomerCardV1> userCards, String cardSource);
}
