/*
 * Builds the ordered lists the link-card screen shows, and performs the link itself. For the
 * popular listing it chains two callbacks: it first gets the bank's cards, then the customer's own
 * cards, and uses them to move cards the customer already holds into a separate leading section. A
 * search runs a single card query and tags its results as general cards. Every list starts with a
 * `CardCategory` marker, which the adapter turns into a heading. Linking may first reactivate an
 * ignored account, then calls the link endpoint and a metrics endpoint, and clears the API cache
 * before reporting back.
 */
package by.solledex.core.wallet.banks.link;

import by.solledex.core.Callback;
import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.internet.DataResolver;
import by.solledex.core.other.Log;
import by.solledex.core.other.Util;
import by.solledex.core.searchcards.CardV4;
import by.solledex.core.searchcards.CardsV4Model;
import by.solledex.core.wallet.banks.CustomerBank;
import by.solledex.core.wallet.banks.CustomerBankAccount;
import by.solledex.core.wallet.banks.CustomerBankModel;
import by.solledex.core.wallet.cards.CustomerCardV1;
import by.solledex.core.wallet.cards.CustomerCardsV1Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LinkCardModel {
    private static final String TAG = LinkCardModel.class.getSimpleName();


    /**
     * These markers are placed inline in result lists to start each section.
     */
    public static enum CardCategory {USER_CARDS, POPULAR_CARDS, GENERAL_CARDS }
    private static final CardV4.Mapper CARD_MAPPER = new CardV4.Mapper();

    private WallabyApi api;
    private CardsV4Model cardsModel;
    private CustomerCardsV1Model customerCardModel;
    private CustomerBankModel customerBankModel;


    public LinkCardModel(WallabyApi api, CardsV4Model cardsModel, CustomerCardsV1Model customerCardModel, CustomerBankModel customerBankModel) {
        this.api = api;
        this.cardsModel = cardsModel;
        this.customerCardModel = customerCardModel;
        this.customerBankModel = customerBankModel;
    }

    public void getPopularResults(final CustomerBank customerBank, final Callback<List<Object>> callback) {
        cardsModel.getCardsByBank(customerBank.getBank(), new CardsV4Model.CardCallback() {
            @Override
            public void onCompleted(final List<CardV4> cards, List<CustomerCardV1> walletCards) {
                customerCardModel.fetchCustomerCards(new CustomerCardsV1Model.CardCallback() {
                    @Override public void onCompleted(List<CustomerCardV1> customerCards) {
                        // A set of ids makes each membership check below constant time, however
                        // many cards the customer has.
                        Set<String> customerCardIds = new HashSet<>();
                        for (CustomerCardV1 card : customerCards) {
                            customerCardIds.add(card.getCardId());
                        }

                        // Divide cards into those that have already been linked and those that haven't
                        List<CardV4> userCards = new ArrayList<>();
                        // Removing through the iterator edits the `cards` list handed in by
                        // `cardsModel`, so whatever is left afterwards forms the popular section.
                        Iterator<CardV4> iterator = cards.iterator();
                        while(iterator.hasNext()) {
                            CardV4 card = iterator.next();
                            if(customerCardIds.contains(card.getId())) {
                                userCards.add(card);
                                iterator.remove();
                            }
                        }

                        // For example, with bank cards `[A, B, C]` and the customer holding B, the
                        // result is `[USER_CARDS, B, POPULAR_CARDS, A, C]`. The user section is
                        // left out entirely when it would be empty.
                        List<Object> results = new ArrayList<>();
                        if(!userCards.isEmpty()) {
                            results.add(CardCategory.USER_CARDS);
                            results.addAll(userCards);
                        }

                        results.add(CardCategory.POPULAR_CARDS);
                        results.addAll(cards);
                        callback.onCompleted(results);
                    }

                    // Without customer cards, every bank card goes under the popular heading.
                    @Override public void onNoCardsAvailable() {
                        List<Object> results = new ArrayList<>(cards);
                        results.add(0, CardCategory.POPULAR_CARDS);
                        callback.onCompleted(results);
                    }
                });
            }

            @Override
            public void onFailure() {
                // When the bank's cards fail to load, the list holds only the popular heading. The
                // adapter still shows the search footer because the `POPULAR_CARDS` marker is
                // present.
                callback.onCompleted(Collections.singletonList((Object) CardCategory.POPULAR_CARDS));
            }
        });
    }

    public void getSearchResults(final CustomerBank customerBank, final String query, final Callback<List<Object>> callback) {
        Endpoint endpoint = EndpointDefs.CARDS_V4();
        // Search is scoped to this bank and capped at 100 matches.
        endpoint.addParameter("limit", String.valueOf(100));
        endpoint.addParameter("bank_id", customerBank.getBank().getId());
        endpoint.addParameter("q", query);

        DataResolver.DataCallback<List<CardV4>> dataCallback = new DataResolver.DataCallback<List<CardV4>>() {
            @Override
            public void onComplete(List<CardV4> cards) {
                List<Object> results = new ArrayList<>(cards);
                // The `GENERAL_CARDS` marker goes first and no `POPULAR_CARDS` marker is added, so
                // the adapter's footer offers the missing-card report.
                results.add(0, CardCategory.GENERAL_CARDS);
                callback.onCompleted(results);
            }
        };

        DataResolver.getListData(endpoint, dataCallback, CARD_MAPPER);
    }

    public void linkCard(final CardV4 card, final CustomerBank customerBank, final CustomerBankAccount account, final Callback<Void> callback) {
        // The latch holds the link request back until the account activation reports completion; a
        // non-ignored account counts down at once.
        final CountDownLatch latch = new CountDownLatch(1);

        if (account.isIgnored()) {
            // If a user-ignored account gets a card linked, we should un-ignore it.
            customerBankModel.activateBankAccount(customerBank, account, new Callback<Void>() {
                @Override
                public void onCompleted(Void data) {
                    latch.countDown();
                }
            });
        } else {
            latch.countDown();
        }

        try {
            // Waits at most 10 seconds. After a timeout or an interrupt the link request is sent
            // anyway.
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
            Log.e(TAG, Util.getStackTrace(ignored));
        }

        Endpoint endpoint = EndpointDefs.CUSTOMER_BANKS_LINK_V4(customerBank.getId(), account.getId(), card.getId());

        // The link call, the metrics call, a one-second pause and the cache clear run strictly in
        // sequence, each from the previous one's completion.
        api.getFromInternet(endpoint, new Runnable() {
            @Override
            public void run() {
                api.getFromInternet(EndpointDefs.CUSTOMER_BANKS_FORCE_METRICS(), new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TimeUnit.SECONDS.sleep(1);
                        } catch (InterruptedException e) {
                            Log.e(TAG, Util.getStackTrace(e));
                        } finally {
                            // In `finally`, so the cache is cleared and the caller is notified
                            // even if the sleep is interrupted.
                            api.clearCache();
                            callback.onCompleted(null);
                        }
                    }
                });
            }
        });
    }
}
