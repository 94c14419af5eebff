/*
 * Screen operations for card network search: listing networks and opening card search results.
 */
package by.solledex.core.searchnetworks;

import java.util.List;

public interface CardNetworkSearchView {

    void showNetworks(final List<CardNetwork> cardNetworkList);
    void showCardSearchResults(final String cardSearchFilter);
}
