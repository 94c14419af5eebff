package by.solledex.core.wallet.cards;

import by.solledex.core.Callback;
import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.internet.DataResolver;
import by.solledex.core.other.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Model to fetch customer cards.
 */
public class CustomerCardsV1Model {

  private static final String TAG = CustomerCardsV1Model.class.getSimpleName();
  private static final CustomerCardV1.Mapper CARD_MAPPER = new CustomerCardV1.Mapper();
  private static final CustomerCardDetails.Mapper CARD_DETAILS_MAPPER =
      new CustomerCardDetails.Mapper();

  private WallabyApi api;

  /**
   * Constructor for the card model.
   *
   * @param api an instance of {@link WallabyApi}.
   */
  public CustomerCardsV1Model(WallabyApi api) {
    this.api = api;
  }

  /**
   * Function to fetch the V1 customer cards.
   *
   * @param listener callback for the fetched cards.
   */
  public void fetchCustomerCards(final CardCallback listener) {
    // The raw list arrives in server order and is mapped one element at a time with CARD_MAPPER.
    DataResolver.getListData(EndpointDefs.CUSTOMER_CARDS(), new DataResolver.DataCallback<List<CustomerCardV1>>() {
      @Override
      public void onComplete(List<CustomerCardV1> cards) {
        // Positions are recorded before sorting, so each card keeps its index in the server
        // response even after being reordered by priority.
        for (int i = 0; i < cards.size(); i++) {
          cards.get(i).setPosition(i);
        }

        // An empty list goes to onNoCardsAvailable and never to onCompleted, so onCompleted always
        // receives at least one card.
        if (cards.isEmpty()) {
          listener.onNoCardsAvailable();
        } else {
          Collections.sort(cards);
          listener.onCompleted(cards);
        }
      }
    }, CARD_MAPPER);
  }

  /**
   * Function to clear the cache.
   */
  public void clearCache() {
    api.forget(EndpointDefs.CUSTOMER_CARDS());
  }

  /**
   * Function to report a new customer card order to the engine.
   *
   * @param reorderedCardsList   List of the cards in the new order.
   * @param callback Callback after updating the ordering.
   */
  public void reportNewCustomerCardOrder(
      List<CustomerCardV1> reorderedCardsList, Callback<Void> callback) {

    // Build string for the reordering endpoint.
    List<Long> custCardIds = new ArrayList<>();
    // The endpoint takes ids in list order, so the order of reorderedCardsList is the order sent.
    for (CustomerCardV1 card : reorderedCardsList) {
      custCardIds.add(card.getId());
    }

    Endpoint reorderCardsEP = EndpointDefs.CUSTOMER_CARDS_REORDER(custCardIds);

    // Call endpoint to set the order.
    api.forget(reorderCardsEP);
    // Both the reorder request and the card list are dropped from the cache so the request really
    // goes out and the next fetch reflects the new order.
    api.forget(EndpointDefs.CUSTOMER_CARDS());
    // The callback parameter is not invoked anywhere in this method.
    api.getArgsFromInternet(reorderCardsEP, null);
    Log.d(TAG, "Reported reordered cards to engine.");
  }

  /**
   * Function to get the details of a customer card.
   * @param customerCardId ID of the customer card.
   * @param callback Callback for the data.
   */
  public void getCustomerCardDetails(long customerCardId, final Callback<CustomerCardDetails> callback) {

    Endpoint endpoint = EndpointDefs.CUSTOMER_CARD();

    endpoint.setUrlFields(customerCardId);

    // The details endpoint is read as a list; only its first entry is used.
    DataResolver.getListData(endpoint, new DataResolver.DataCallback<List<CustomerCardDetails>>() {
      @Override
      public void onComplete(List<CustomerCardDetails> customerCardDetails) {
        // With a null or empty result the callback is never invoked, so callers get no signal in
        // that case.
        if (customerCardDetails != null && !customerCardDetails.isEmpty()) {
          callback.onCompleted(customerCardDetails.get(0));
        }
      }
    }, CARD_DETAILS_MAPPER);
  }

  /**
   * Interface for the fetched cards.
   */
  public interface CardCallback {
    /**
     * Success callback.
     *
     * @param cardsList contains the cards.
     */
    void onCompleted(List<CustomerCardV1> cardsList);

    /**
     * Will be called when no cards are available.
     */
    void onNoCardsAvailable();
  }
}
