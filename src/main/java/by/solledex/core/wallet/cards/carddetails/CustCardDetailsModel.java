/*
 * Performs the network work for the card details screen: it builds Endpoint requests, sends them
 * through DataResolver or WallabyApi, and reports results through callbacks. Loading a card chains
 * two steps: a customer-card lookup, then the bonus list, which is narrowed to bonuses for that
 * card. Each write that goes through getArgsFromInternet calls api.clearCache() right after
 * issuing the request. Several of the change methods call back only on success, so their callers
 * hear nothing when a request fails.
 */
package by.solledex.core.wallet.cards.carddetails;

import by.solledex.core.Callback;
import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.internet.DataResolver;
import by.solledex.core.internet.Internet;
import by.solledex.core.searchcards.CardV4;
import by.solledex.core.tracker.Bonus;
import by.solledex.core.tracker.BonusModel;
import by.solledex.core.wallet.banks.add.logins.BankLogin;
import by.solledex.core.wallet.banks.add.logins.BankLoginModel;
import by.solledex.core.wallet.cards.CustomRewardUnit;
import by.solledex.core.wallet.cards.CustomerCardDetails;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class CustCardDetailsModel {
    private WallabyApi api;
    private BonusModel bonusModel;
    private BankLoginModel bankLoginModel;
    /**
     * Shared by all instances; it turns the customer-card response into CustomerCardDetails
     * objects.
     */
    private static CustomerCardDetails.Mapper CUSTOMER_CARD_DETAILS_MAPPER = new CustomerCardDetails.Mapper();
    private static final CardV4.Mapper CARDSV4_MAPPER = new CardV4.Mapper();


    public CustCardDetailsModel(WallabyApi api, BonusModel bonusModel, BankLoginModel bankLoginModel) {
        this.api = api;
        this.bonusModel = bonusModel;
        this.bankLoginModel = bankLoginModel;
    }

    /**
     * When the card lookup returns an empty list the callback gets onFailure.
     */
    public void fetchCustomerCardDetails(final long customerCardID, final Callback<CustomerCardDetailsAggregate> callback) {
        // The card ID is written into the URL path as a string, and the request is sent as a GET.
        Endpoint customerCardEndpoint = EndpointDefs.CUSTOMER_CARD();
        customerCardEndpoint.setUrlFields(String.valueOf(customerCardID));
        customerCardEndpoint.setRequestMethod(Internet.REQ_METHOD.GET);
        DataResolver.getListData(customerCardEndpoint, new DataResolver.DataCallback<List<CustomerCardDetails>>() {
            @Override
            public void onComplete(List<CustomerCardDetails> data) {
                // Only the first record is used; any further entries in the response are ignored.
                if (!data.isEmpty()) {
                    final CustomerCardDetails customerCardDetails = data.get(0);
                    bonusModel.getBonuses(new BonusModel.BonusCallback() {
                        @Override
                        public void onCompleted(List<Bonus> bonuses) {
                            // Removes, through the iterator, every bonus whose customer offer ID
                            // differs from the requested card ID. This edits in place the list
                            // that bonusModel supplied. Example: for offer IDs 5, 7, 5 and a card
                            // ID of 5, the two entries with 5 remain.
                            Iterator<Bonus> iterator = bonuses.iterator();
                            while(iterator.hasNext()) {
                                Bonus bonus = iterator.next();
                                if(bonus.getCustomerOfferId() != customerCardID) {
                                    iterator.remove();
                                }
                            }
                            callback.onCompleted(new CustomerCardDetailsAggregate(customerCardDetails, bonuses));
                        }

                        @Override
                        public void onNoBonuses() {
                            // Collections.emptyList() is immutable, so a consumer of the aggregate
                            // must not add to or remove from the bonus list in this case.
                            callback.onCompleted(new CustomerCardDetailsAggregate(customerCardDetails, Collections.<Bonus>emptyList()));
                        }
                    });
                } else {
                    callback.onFailure();
                }
            }
        }, CUSTOMER_CARD_DETAILS_MAPPER);
    }

    /**
     * The callback fires once, with onCompleted or onFailure, when the request finishes.
     */
    public void updateRewardUnitSelection(long cardId, final CustomRewardUnit selectedRewardUnit, final Callback<Void> callback) {
        // Uses the same customer-card endpoint as the fetch, but as a POST. The request expects a
        // No Content status, and the body carries only the chosen reward unit ID.
        Endpoint endpoint = EndpointDefs.CUSTOMER_CARD();
        endpoint.setUrlFields(cardId);
        endpoint.setRequestMethod(Internet.REQ_METHOD.POST);
        endpoint.setExpectedStatus(Internet.STATUS.NO_CONTENT);
        endpoint.addJsonContent("custom_reward_unit_id", selectedRewardUnit.getRewardUnitId());
        api.getArgsFromInternet(endpoint, new by.solledex.core.internet.Callback() {
            @Override
            public void done(boolean success) {
                // The base Callback.done runs before the result is reported to the caller.
                super.done(success);
                if(success) {
                    callback.onCompleted(null);
                } else {
                    callback.onFailure();
                }
            }
        });
        // Cleared right after the request is issued, so later reads do not come from the cache.
        api.clearCache();
    }

    /**
     * Returns the reward rows as raw JSONObjects, because no mapper is passed. There is no failure
     * branch, so the callback only ever receives onCompleted.
     */
    public void fetchRewardValues(CustomerCardDetails cardDetails, final Callback<List<JSONObject>> callback) {
        Endpoint rewardUnitValueEndpoint = EndpointDefs.CUSTOMER_CARD_REWARD(cardDetails.getOfferId());
        DataResolver.getListData(rewardUnitValueEndpoint, new DataResolver.DataCallback<List<JSONObject>>() {
            @Override
            public void onComplete(List<JSONObject> data) {
                callback.onCompleted(data);
            }
        });
        api.clearCache();
    }

    /**
     * Sends the request without a callback, so the caller gets no result. The cached entries for
     * this update and for the card's reward list are forgotten first, so a later fetchRewardValues
     * reads fresh data.
     */
    public void updateSelectedRewardValue(CustomerCardDetails cardDetails, int finalRewardUnitId, double newValue) {
        Endpoint endpoint = EndpointDefs.CUSTOMER_CARD_REWARD_UPDATE(finalRewardUnitId, newValue);
        api.forget(EndpointDefs.CUSTOMER_CARD_REWARD_UPDATE(finalRewardUnitId, newValue));
        api.forget(EndpointDefs.CUSTOMER_CARD_REWARD(cardDetails.getOfferId()));
        api.getFromInternet(endpoint);
    }

    /**
     * Reports onCompleted(null) whether the request succeeds or fails, so the presenter updates
     * the view either way.
     */
    public void updateMinDaysFromClose(long providerLoginId, long providerAccountId, final int minDaysFromClose, final Callback<Void> callback) {
        Endpoint endpoint = EndpointDefs.CUSTOMER_UPDATE_CARD_OPTION(providerLoginId, providerAccountId);
        endpoint.addJsonContent("min_days_from_close", minDaysFromClose);
        api.getArgsFromInternet(endpoint, new by.solledex.core.internet.Callback() {
            @Override
            public void done(boolean success) {
                callback.onCompleted(null);
            }
        });
        api.clearCache();
    }

    /**
     * The customer card ID is sent as the "id" query parameter, and the response is mapped to
     * CardV4 objects.
     */
    public void fetchCardV4(String customerCardId, final Callback<List<CardV4>> callback) {
        Endpoint cardsEndpoint = EndpointDefs.CARDS_V4();
        cardsEndpoint.addParameter("id", customerCardId);
        DataResolver.getListData(cardsEndpoint, new DataResolver.DataCallback<List<CardV4>>() {
            @Override
            public void onComplete(List<CardV4> cardV4s) {
                callback.onCompleted(cardV4s);
            }
        }, CARDSV4_MAPPER);
    }

    /**
     * On success the callback gets back the percentage that was sent; on failure it is not called
     * at all.
     */
    public void changeMaxCreditUtilization(long providerLoginId, long providerAccountId, final double newPercentage, final Callback<Double> callback) {
        Endpoint endpoint = EndpointDefs.CUSTOMER_UPDATE_CARD_OPTION(providerLoginId, providerAccountId);
        endpoint.addJsonContent("max_utilization_pct", newPercentage);
        api.getArgsFromInternet(endpoint, new by.solledex.core.internet.Callback() {
            @Override
            public void done(boolean success) {
                if(success) {
                    callback.onCompleted(newPercentage);
                }
            }
        });
        api.clearCache();
    }

    /**
     * Sends the value under the "account_open_date" key; on success the same long value is echoed
     * back to the callback.
     */
    public void changeAnniversaryDate(long providerLoginId, long providerAccountId, final long newAnniversaryDate, final Callback<Long> callback) {
        Endpoint endpoint = EndpointDefs.CUSTOMER_UPDATE_CARD_OPTION(providerLoginId, providerAccountId);
        endpoint.addJsonContent("account_open_date", newAnniversaryDate);
        api.getArgsFromInternet(endpoint, new by.solledex.core.internet.Callback() {
            @Override
            public void done(boolean success) {
                if(success) {
                    callback.onCompleted(newAnniversaryDate);
                }
            }
        });
        api.clearCache();
    }

    /**
     * Follows the same pattern as the other option updates: one JSON field, "custom_apr", is sent
     * to the card-option endpoint, and the sent value is echoed back only on success.
     */
    public void changeCustomApr(long providerLoginId, long providerAccountId, final double newApr, final Callback<Double> callback) {
        Endpoint endpoint = EndpointDefs.CUSTOMER_UPDATE_CARD_OPTION(providerLoginId, providerAccountId);
        endpoint.addJsonContent("custom_apr", newApr);
        api.getArgsFromInternet(endpoint, new by.solledex.core.internet.Callback() {
            @Override
            public void done(boolean success) {
                if(success) {
                    callback.onCompleted(newApr);
                }
            }
        });
        api.clearCache();
    }

    /**
     * Sends "custom_payment_due_day" and echoes the day back only on success.
     */
    public void changePaymentDueDay(long providerLoginId, long providerAccountId, final int newDueDay, final Callback<Integer> callback) {
        Endpoint endpoint = EndpointDefs.CUSTOMER_UPDATE_CARD_OPTION(providerLoginId, providerAccountId);
        endpoint.addJsonContent("custom_payment_due_day", newDueDay);
        api.getArgsFromInternet(endpoint, new by.solledex.core.internet.Callback() {
            @Override
            public void done(boolean success) {
                if(success) {
                    callback.onCompleted(newDueDay);
                }
            }
        });
        api.clearCache();
    }

    /**
     * Sends "custom_statement_end_day" and echoes the day back only on success.
     */
    public void changeStatementClosingDay(long providerLoginId, long providerAccountId, final int newClosingDay, final Callback<Integer> callback) {
        Endpoint endpoint = EndpointDefs.CUSTOMER_UPDATE_CARD_OPTION(providerLoginId, providerAccountId);
        endpoint.addJsonContent("custom_statement_end_day", newClosingDay);
        api.getArgsFromInternet(endpoint, new by.solledex.core.internet.Callback() {
            @Override
            public void done(boolean success) {
                if(success) {
                    callback.onCompleted(newClosingDay);
                }
            }
        });
        api.clearCache();
    }

    /**
     * Looks up logins for the card's bank. When several logins exist, the first in the returned
     * list is used; when none are supported, bankUnsupported is called instead.
     */
    public void getBankLogin(CustomerCardDetails customerCardDetails, final BankLoginCallback callback) {
        bankLoginModel.getBankLogins(customerCardDetails.getBankId(), new BankLoginModel.BankLoginsCallback() {
            @Override
            public void multipleBankLogins(List<BankLogin> bankLogins) {
                callback.onCompleted(bankLogins.get(0));
            }

            @Override
            public void singleBankLogin(BankLogin bankLogin) {
                callback.onCompleted(bankLogin);
            }

            @Override
            public void noSupportedBankLogins() {
                callback.bankUnsupported();
            }
        });
    }

    /**
     * Sends a DELETE for the customer card and expects a No Content status. The callback fires
     * only on success.
     */
    public void removeCardFromWallet(long cardId, final Callback<Void> callback) {
        Endpoint endpoint = EndpointDefs.CUSTOMER_CARD();
        endpoint.setRequestMethod(Internet.REQ_METHOD.DELETE);
        endpoint.setUrlFields(cardId);
        endpoint.setExpectedStatus(Internet.STATUS.NO_CONTENT);
        api.getArgsFromInternet(endpoint, new by.solledex.core.internet.Callback() {
            @Override
            public void done(boolean success) {
                if(success) {
                    callback.onCompleted(null);
                }
            }
        });
        api.clearCache();
    }

    /**
     * Has two outcomes: a login to connect with, or a report that the bank has no supported login.
     */
    public interface BankLoginCallback {
        void onCompleted(BankLogin bankLogin);
        void bankUnsupported();
    }
}
