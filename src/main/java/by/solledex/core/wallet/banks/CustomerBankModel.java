/*
 * Loads the user's linked banks and sends changes to them. getBanks fetches the banks list through
 * DataResolver and drops deleted records and records without a Bank. It then looks up a card image
 * for every account with a card id and waits up to 10 seconds before passing the list to the
 * callback. The ignore, activate and delete calls send a request through WallabyApi and clear the
 * whole API cache when it finishes, so the next getBanks call fetches fresh data. clearBanksCache
 * forgets only the banks list endpoint.
 */
package by.solledex.core.wallet.banks;

import by.solledex.core.Callback;
import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.internet.DataResolver;
import by.solledex.core.internet.Internet;
import by.solledex.core.other.Log;
import by.solledex.core.other.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class CustomerBankModel {
    private static final String TAG = CustomerBankModel.class.getSimpleName();

    /**
     * Used by DataResolver to turn each element of the list response into a CustomerBank.
     */
    private static final CustomerBank.Mapper BANK_MAPPER = new CustomerBank.Mapper();

    private WallabyApi api;

    public CustomerBankModel(WallabyApi api) {
        this.api = api;
    }

    public void getBanks(final Callback<List<CustomerBank>> callback) {
        DataResolver.getListData(EndpointDefs.CUSTOMER_BANKS_V4(),
            new DataResolver.DataCallback<List<CustomerBank>>() {
                @Override
                public void onComplete(List<CustomerBank> customerBanks) {
                    final List<CustomerBankAccount> accounts = new ArrayList<>();

                    // An explicit iterator is needed to remove while looping. For example, [A:
                    // bank set, status 1; B: status 0; C: no bank] keeps only A and collects only
                    // A's accounts.
                    Iterator<CustomerBank> iterator = customerBanks.iterator();
                    while (iterator.hasNext()) {
                        CustomerBank customerBank = iterator.next();
                        if (customerBank.getBank() == null
                            || customerBank.getStatus() == CustomerBank.DELETED) {
                            iterator.remove();
                        } else {
                            accounts.addAll(customerBank.getBankAccounts());
                        }
                    }

                    // Wait for the card images of all linked accounts before reporting back
                    final CountDownLatch latch = new CountDownLatch(accounts.size());
                    // The latch starts at the number of accounts, and each account counts it down
                    // exactly once: at once when it has no card id, otherwise in its card
                    // callback. With zero accounts the await returns immediately.
                    for (final CustomerBankAccount account : accounts) {
                        final String cardId = account.getCardId();
                        if (cardId == null) {
                            latch.countDown();
                            continue;
                        }

                        final Endpoint cardsEndpoint = EndpointDefs.CARDS_V4();
                        // Each account gets its own endpoint carrying its card id as the "id"
                        // parameter.
                        cardsEndpoint.addParameter("id", cardId);
                        DataResolver.getListData(cardsEndpoint,
                            new DataResolver.DataCallback<List<JSONObject>>() {
                                @Override
                                public void onComplete(List<JSONObject> cards) {
                                    // Only the first card's image_url is used; an empty result
                                    // leaves the account's imageUrl unchanged.
                                    if (!cards.isEmpty()) {
                                        account.setImageUrl(
                                            cards.get(0).optString("image_url"));
                                    }
                                    latch.countDown();
                                }
                            });
                    }

                    try {
                        // The boolean result is ignored, so after 10 seconds the callback runs
                        // even if some card lookups have not returned, and those accounts have no
                        // image. This also blocks whichever thread runs this callback until then.
                        latch.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        // An interrupt is only logged; the list is still delivered below.
                        Log.e(TAG, Util.getStackTrace(e));
                    }

                    callback.onCompleted(customerBanks);
                }
            }, BANK_MAPPER);
    }

    /**
     * True when at least one bank survives the filtering in getBanks; it still waits for the card
     * image lookups.
     */
    public void hasConnectedBanks(final Callback<Boolean> callback) {
        getBanks(new Callback<List<CustomerBank>>() {
            @Override
            public void onCompleted(List<CustomerBank> bankAccounts) {
                callback.onCompleted(!bankAccounts.isEmpty());
            }
        });
    }

    public void clearBanksCache() {
        // Forgets only the banks list, unlike the clearCache calls below; BankStatusPoller calls
        // this before each poll.
        api.forget(EndpointDefs.CUSTOMER_BANKS_V4());
    }

    public void ignoreBankAccount(final CustomerBank customerBank,
                                  final CustomerBankAccount account) {
        // The flag is set before the request is sent, so the local object shows the account as
        // ignored at once. No callback reports when the request finishes.
        account.setIgnored(true);
        api.getFromInternet(
            EndpointDefs.CUSTOMER_BANKS_IGNORE_V4(customerBank.getId(), account.getId()),
            new Runnable() {
                @Override
                public void run() {
                    // Clears every cached response, not just the banks list.
                    api.clearCache();
                }
            });
    }

    public void activateBankAccount(final CustomerBank customerBank,
                                    final CustomerBankAccount account,
                                    final Callback<Void> callback) {
        // Unlike ignoreBankAccount, nothing changes locally; callers see the new state by
        // reloading after the callback.
        api.getFromInternet(
            EndpointDefs.CUSTOMER_BANKS_ACTIVATE_V4(customerBank.getId(), account.getId()),
            new Runnable() {
                @Override
                public void run() {
                    api.clearCache();
                    callback.onCompleted(null);
                }
            });
    }

    public void deleteBank(final CustomerBank customerBank, final Callback<Void> callback) {
        Endpoint endpoint = EndpointDefs.CUSTOMER_BANKS_V4();
        // Uses the same endpoint as the banks list, with the bank id as a URL field and the DELETE
        // method.
        endpoint.setUrlFields(customerBank.getId());
        endpoint.setRequestMethod(Internet.REQ_METHOD.DELETE);
        api.getFromInternet(endpoint, new Runnable() {
            @Override
            public void run() {
                // The cache is cleared before the callback runs, so a reload started from the
                // callback fetches fresh data.
                api.clearCache();
                callback.onCompleted(null);
            }
        });
    }
}
