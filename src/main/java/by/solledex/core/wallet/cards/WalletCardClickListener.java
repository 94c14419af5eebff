package by.solledex.core.wallet.cards;

/**
 * Interface for wallet view holders.
 */
public interface WalletCardClickListener {

  /**
   * Function for user clicked on wallet card.
   */
  void onCardClickedInWallet();
}
