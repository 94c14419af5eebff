/*
 * Callback fired by the card list adapter after each card swap.
 */
package by.solledex.core.wallet.cards.cardslist;

public interface WalletCardSwapListener {
    void onCardsReordered();
}
