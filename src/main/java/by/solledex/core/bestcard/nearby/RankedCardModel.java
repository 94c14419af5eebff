/*
 * Supplies rank-sorted card lists for three sources, a nearby venue, an online merchant and a
 * category, and fills in card network images. The venue and merchant versions call api.forget on
 * their endpoint before DataResolver.getListData, take the cards of the first result, and sort
 * them by rank. An empty result gives an empty list. The category version runs synchronously from
 * the raw JSON of the category's credit offers. getNetworkCardImages matches each card's network
 * id against the known card networks and sets the image URL on the card itself.
 */
package by.solledex.core.bestcard.nearby;

import android.util.SparseArray;

import by.solledex.core.Callback;
import by.solledex.core.bestcard.categories.Category;
import by.solledex.core.bestcard.categories.CreditOffer;
import by.solledex.core.bestcard.online.Merchant;
import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.internet.DataResolver;
import by.solledex.core.other.Log;
import by.solledex.core.other.Util;
import by.solledex.core.searchnetworks.CardNetwork;
import by.solledex.core.searchnetworks.CardNetworksModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class RankedCardModel {

    private static final String TAG = RankedCardModel.class.getSimpleName();
    private static final NearbyVenue.Mapper VENUE_MAPPER = new NearbyVenue.Mapper();
    private static final Merchant.Mapper MERCHANT_MAPPER = new Merchant.Mapper();
    private static final RankedCard.Mapper RANKED_CARD_MAPPER = new RankedCard.Mapper();
    private WallabyApi api;
    private CardNetworksModel cardNetworksModel;

    public RankedCardModel(WallabyApi api, CardNetworksModel cardNetworksModel) {
        this.api = api;
        this.cardNetworksModel = cardNetworksModel;
    }

    /**
     * Changes the given cards in place; the callback carries no value and only signals that the
     * caller can now read the updated cards.
     */
    public void getNetworkCardImages(final List<RankedCard> rankedCards, final Callback<Void> callback) {
        cardNetworksModel.getCardNetworks(new CardNetworksModel.CardNetworksCallback() {
            @Override
            public void onCompleted(List<CardNetwork> cardNetworkList) {
                // Indexing by network id lets each card be matched without scanning the list; a
                // later network with the same id replaces the earlier one.
                SparseArray<CardNetwork> cardNetworkMap = new SparseArray<>();
                for (CardNetwork cardNetwork : cardNetworkList) {
                    cardNetworkMap.append(cardNetwork.getCcNetworkId(), cardNetwork);
                }

                for (RankedCard rankedCard : rankedCards) {
                    // A card whose networkId is not in the list keeps its current image url.
                    CardNetwork cardNetwork = cardNetworkMap.get(rankedCard.getNetworkId());
                    if (cardNetwork != null) {
                        rankedCard.setNetworkImageUrl(cardNetwork.getImageUrl());
                    }
                }

                callback.onCompleted(null);
            }

            @Override
            public void onFailure() {
                // Failure also completes, so callers go on; each card keeps whatever network image
                // URL it already had.
                callback.onCompleted(null);
            }
        });
    }

    public void getRankedCards(NearbyVenue venue, final Callback<List<RankedCard>> callback) {
        Endpoint endpoint = EndpointDefs.VENUES();
        // The venue id becomes the URL field, so this fetches that single venue's details.
        endpoint.setUrlFields(venue.getId());
        api.forget(endpoint);
        DataResolver.getListData(endpoint, new DataResolver.DataCallback<List<NearbyVenue>>() {
            @Override
            public void onComplete(List<NearbyVenue> venues) {
                if (!venues.isEmpty()) {
                    // Only the first result is used, and sorting it in place also reorders that
                    // venue's own list.
                    List<RankedCard> rankedCards = venues.get(0).getRankedCards();
                    Collections.sort(rankedCards);
                    callback.onCompleted(rankedCards);
                } else {
                    // Collections.emptyList is immutable, so callers must not add to the list they
                    // receive.
                    callback.onCompleted(Collections.<RankedCard>emptyList());
                }
            }
        }, VENUE_MAPPER);
    }

    public void getRankedCards(Merchant merchant, final Callback<List<RankedCard>> callback) {
        Endpoint endpoint = EndpointDefs.ONLINE_SINGLE(merchant.getId());
        api.forget(endpoint);
        DataResolver.getListData(endpoint, new DataResolver.DataCallback<List<Merchant>>() {
            @Override
            public void onComplete(List<Merchant> merchants) {
                if (!merchants.isEmpty()) {
                    // Same steps as the venue version, using the merchant's cards from the
                    // single-merchant endpoint.
                    List<RankedCard> rankedCards = merchants.get(0).getRankedCards();
                    Collections.sort(rankedCards);
                    callback.onCompleted(rankedCards);
                } else {
                    callback.onCompleted(Collections.<RankedCard>emptyList());
                }
            }
        }, MERCHANT_MAPPER);
    }

    public void getRankedCards(Category category, final Callback<List<RankedCard>> callback) {
        List<CreditOffer> creditOffers = category.getCategoryCreditOffers().getCreditOffers();
        List<RankedCard> rankedCards = new ArrayList<>(creditOffers.size());
        for (CreditOffer creditOffer : creditOffers) {
            try {
                // An offer missing a required card field is logged and skipped, so 5 offers with
                // one lacking "recipeRank" give 4 cards.
                rankedCards.add(RANKED_CARD_MAPPER.fromJson(creditOffer.getRawJson()));
            } catch (JSONException e){
                Log.e(TAG, Util.getStackTrace(e));
            }
        }
        Collections.sort(rankedCards);
        // Runs on the caller's thread before this method returns, unlike the two network versions.
        callback.onCompleted(rankedCards);
    }
}
