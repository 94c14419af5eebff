/*
 * Drives the card search results screen: it asks a CardsV4Model for cards and passes what comes
 * back to a CardSearchResultsFrag view. Two entry points fetch cards either by network or by
 * search term, and both put the view in LOADING first. The two refresh variants run the same
 * fetches without LOADING and end by calling refreshCompleted. Each callback, on success or
 * failure, wraps its view changes in a Runnable handed to enqueueViewOperation instead of changing
 * the view inside the model callback. Success shows the fetched list with the wallet cards and
 * switches to NORMAL; failure switches to EMPTY.
 */
package by.solledex.core.searchcards;

import by.solledex.core.BasePresenter;
import by.solledex.core.ViewMode;
import by.solledex.core.searchnetworks.CardNetwork;
import by.solledex.core.wallet.cards.CustomerCardV1;

import java.util.List;

public class CardSearchResultsPresenter extends BasePresenter<CardSearchResultsFrag> {

    /**
     * Data source for all four queries. It is supplied once through the constructor and is not
     * reassigned anywhere in this class.
     */
    private CardsV4Model model;

    public CardSearchResultsPresenter(CardsV4Model model) {
        this.model = model;
    }

    public void getCardsForSelectedNetwork(final CardNetwork network) {
        view.setViewMode(ViewMode.LOADING);
        // The network argument is captured by the anonymous callback so the success branch can
        // pass it to the view along with both result lists.
        model.getCardsByNetwork(network, new CardsV4Model.CardCallback() {
            @Override
            public void onCompleted(final List<CardV4> cardsList, final List<CustomerCardV1> walletCards) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        ((CardSearchResultsFrag) view).showNetworkCards(cardsList, walletCards, network);
                        // NORMAL is set only after the lists are handed to the view, so the
                        // content is already in place when the LOADING state ends.
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }

            @Override
            public void onFailure() {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        // A failed fetch only switches the view to EMPTY; no error detail reaches
                        // the view.
                        view.setViewMode(ViewMode.EMPTY);
                    }
                });
            }
        });
    }

    public void getCardsBySearchTerm(final String cardSearchFilter) {
        view.setViewMode(ViewMode.LOADING);
        // The filter text goes to the model unchanged and is passed back to the view as the source
        // of the results.
        model.getCardsBySearchTerm(cardSearchFilter, new CardsV4Model.CardCallback() {
            @Override
            public void onCompleted(final List<CardV4> cardsList, final List<CustomerCardV1> walletCards) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        ((CardSearchResultsFrag) view).showCardSearchResult(cardsList, walletCards, cardSearchFilter);
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }

            @Override
            public void onFailure() {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.setViewMode(ViewMode.EMPTY);
                    }
                });
            }
        });
    }

    /**
     * Runs the same query as getCardsBySearchTerm but does not enter LOADING first, so the current
     * list stays on screen while the request runs.
     */
    public void refreshCardSearch(final String cardSearchFilter) {
        model.getCardsBySearchTerm(cardSearchFilter, new CardsV4Model.CardCallback() {
            @Override
            public void onCompleted(final List<CardV4> cardsList, final List<CustomerCardV1> walletCards) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        ((CardSearchResultsFrag) view).showCardSearchResult(cardsList, walletCards, cardSearchFilter);
                        view.setViewMode(ViewMode.NORMAL);
                        // refreshCompleted comes last, after the new results and NORMAL mode have
                        // been applied.
                        view.refreshCompleted();
                    }
                });
            }

            @Override
            public void onFailure() {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        enqueueViewOperation(new Runnable() {
                            @Override
                            public void run() {
                                // On this failure path refreshCompleted is called before the view
                                // switches to EMPTY.
                                view.refreshCompleted();
                                view.setViewMode(ViewMode.EMPTY);
                            }
                        });
                    }
                });
            }
        });

    }

    /**
     * Network counterpart of refreshCardSearch: it skips LOADING, and each outcome ends with the
     * same refreshCompleted call.
     */
    public void refreshCardsForSelectedNetwork(final CardNetwork network) {
        model.getCardsByNetwork(network, new CardsV4Model.CardCallback() {
            @Override
            public void onCompleted(final List<CardV4> cardsList, final List<CustomerCardV1> walletCards) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        ((CardSearchResultsFrag) view).showNetworkCards(cardsList, walletCards, network);
                        view.setViewMode(ViewMode.NORMAL);
                        view.refreshCompleted();
                    }
                });
            }

            @Override
            public void onFailure() {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.refreshCompleted();
                        view.setViewMode(ViewMode.EMPTY);
                    }
                });
            }
        });
    }

}
