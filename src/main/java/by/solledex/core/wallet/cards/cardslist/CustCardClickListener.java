/*
 * Callback for a tap on one card in the wallet list.
 */
package by.solledex.core.wallet.cards.cardslist;

import by.solledex.core.wallet.cards.CustomerCardV1;

public interface CustCardClickListener {
    void onCardClickedInWallet(CustomerCardV1 customerCard);
}
