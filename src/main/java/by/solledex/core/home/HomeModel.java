/*
 * Supplies the home screen's data and its analytics side effects. getWidgets passes on the list
 * from WidgetModel with hidden widgets removed. uploadCustomerId sets the Localytics customer id
 * from cached customer data, fetching it first when the cache is empty. reportAccountSummary runs
 * only for a user still flagged as new: it loads every customer card, waits for each card's
 * details and reports which card networks the account holds. The location flag is kept in a field
 * because the report is built later, inside the card callback.
 */
package by.solledex.core.home;

import by.solledex.core.Callback;
import by.solledex.core.account.auth.AuthStore;
import by.solledex.core.ambientalerts.AmbientAlerts;
import by.solledex.core.cards.Card;
import by.solledex.core.cards.CardModel;
import by.solledex.core.cards.CustomerCard;
import by.solledex.core.cards.Network;
import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.other.Log;
import by.solledex.core.other.MappedPairs;
import by.solledex.core.other.Util;
import by.solledex.core.reporting.LocalyticsReporting;
import by.solledex.core.wallet_onboarding.OnboardingCardStore;

import com.localytics.android.Localytics;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class HomeModel {
    private static final String TAG = HomeModel.class.getSimpleName();

    private CardModel cardModel;
    private WallabyApi api;

    private boolean locationEnabled;

    public HomeModel(WallabyApi api, CardModel cardModel) {
        this.api = api;
        this.cardModel = cardModel;
    }

    /**
     * Retrieves the user's {@link Widget}s.
     *
     * @param callback Callback to receive the data.
     */
    public void getWidgets(WidgetModel.WidgetCallback callback) {
        WidgetModel.getWidgets(new WidgetModel.WidgetCallback() {
            @Override
            public void onComplete(List<Widget> widgets) {
                // Remove all widgets not flagged as visible
                for(Iterator<Widget> it = widgets.iterator(); it.hasNext();) {
                    if(!it.next().isVisible()) {
                        it.remove();
                    }
                }

                callback.onComplete(widgets);
            }
        });
    }

    public void uploadCustomerId() {
        final Endpoint endpoint = EndpointDefs.CUSTOMER_DATA_MAP_V1();

        MappedPairs data = api.getMapFromCache(endpoint);

        // On a cache miss the method fetches the endpoint and runs itself again when the fetch's
        // callback fires, so the cache is checked anew.
        if(data == null) {
            api.getFromInternet(endpoint, new Runnable() {
                @Override
                public void run() {
                    uploadCustomerId();
                }
            });
        } else {
            Localytics.setCustomerId(data.get("customerId"));
            Localytics.upload();
        }
    }

    public void reportAccountSummary(boolean locationEnabled) {
        this.locationEnabled = locationEnabled;

        // Report now if this is the first time
        if(OnboardingCardStore.getInstance().isNewUser()) {
            // The flag is cleared before the cards load, so later calls skip the report even if
            // this one has not finished.
            OnboardingCardStore.getInstance().setNewUser(false);

            // Load card data
            cardModel.getCustomerCards(new Callback<List<CustomerCard>>() {
                @Override
                public void onCompleted(List<CustomerCard> result) {
                    calculateReportSummary(result);
                }
            });
        }
    }

    /**
     * Retrieves the details about each card in the given list and uses that information, along with
     * other user information to report a summary of this account to Localytics.
     *
     * @param customerCards Cards to load info for.
     */
    private void calculateReportSummary(List<CustomerCard> customerCards) {
        String userIdType = AuthStore.getInstance().getUserIdType();
        // The id type is reported as phone where the store says mobile; other values pass through
        // unchanged.
        if(userIdType.equals("mobile")) {
            userIdType = "phone";
        }

        final int size = customerCards.size();

        // One count per card, released by that card's callback. With no cards the count starts at
        // zero, so the wait below returns at once and zero cards are reported.
        final CountDownLatch waitCondition = new CountDownLatch(size);
        final NetworkTracker tracker = new NetworkTracker();

        for(CustomerCard customerCard : customerCards) {
            cardModel.getCard(customerCard.getCardId(), new Callback<Card>() {
                @Override
                public void onCompleted(Card result) {
                    // Network ids: 1 Amex, 2 Discover, 3 Mastercard, 4 Visa, 5 JCB
                    switch (result.getNetwork().getId()) {
                        case Network.AMEX:
                            tracker.american = true;
                            break;
                        case Network.DISCOVER:
                            tracker.discover = true;
                            break;
                        case Network.MASTERCARD:
                            tracker.mastercard = true;
                            break;
                        case Network.VISA:
                            tracker.visa = true;
                            break;
                        case Network.JCB:
                            tracker.jcb = true;
                            break;
                        default:
                            break;
                    }

                    waitCondition.countDown();
                }
            });
        }

        try {
            // Waits at most 60 seconds; after a timeout or an interrupt the report goes out with
            // whatever network flags were set by then. For example, three cards, two Visa and one
            // Amex, give size 3 with visa and american true.
            waitCondition.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, Util.getStackTrace(e));
        }

        boolean hasPin          = AuthStore.getInstance().usingPin();
        boolean ambientEnabled  = AmbientAlerts.getUserSetting();

        LocalyticsReporting.reportAccountCreateSummary(
                userIdType,
                size,
                0,
                tracker.visa,
                tracker.discover,
                tracker.mastercard,
                tracker.american,
                tracker.jcb,
                hasPin,
                ambientEnabled,
                locationEnabled
        );
    }

    /**
     * One flag per card network, each set to true if any card is on that network, so several can
     * be true at once; networks outside the five cases set nothing.
     */
    private static class NetworkTracker {
        boolean visa;
        boolean american;
        boolean discover;
        boolean mastercard;
        boolean jcb;
    }
}
