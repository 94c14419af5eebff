package by.solledex.core.wallet.banks.add.search;

import by.solledex.core.Callback;
import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.internet.DataResolver;
import by.solledex.core.wallet.banks.Bank;
import by.solledex.core.wallet.banks.add.logins.BankLogin;
import by.solledex.core.wallet.banks.add.logins.BankLoginModel;

import java.util.Iterator;
import java.util.List;

/**
 * Wrapper class to perform all Bank lookups required when a customer is querying for banks.
 */
public class BankSearchModel {

    private BankLoginModel bankLoginModel;
    private static final Bank.MapperV1 BANK_MAPPER_V1 = new Bank.MapperV1();

    public BankSearchModel(BankLoginModel bankLoginModel) {
        this.bankLoginModel = bankLoginModel;
    }

    /**
     * Search for banks that have Plaid support based on the given search term.
     *
     * @param searchQuery Query to search for.
     * @param callback Callback to notify when Plaid banks have been found.
     */
    public void getBanks(String searchQuery, final Callback<List<Bank>> callback) {
        Endpoint endpoint = EndpointDefs.BANKS_SEARCH();
        endpoint.addParameter("q", searchQuery);
        endpoint.addParameter("_display_all", String.valueOf(true));
        // Keeps only banks where isPlaid() is true, removing the others in place through the
        // iterator, which avoids a ConcurrentModificationException. The list must therefore be
        // mutable.
        DataResolver.getListData(endpoint, new DataResolver.DataCallback<List<Bank>>() {
            @Override
            public void onComplete(List<Bank> banks) {
                Iterator<Bank> iterator = banks.iterator();

                while (iterator.hasNext()) {
                    if (!iterator.next().isPlaid()) {
                        iterator.remove();
                    }
                }

                // May be called with an empty list if no bank passes the filter.
                callback.onCompleted(banks);
            }
        }, BANK_MAPPER_V1);
    }

    /**
     * Lookup the bank login options for the given bank.
     *
     * @param bank Bank to lookup the login options for.
     * @param callback Callback to notify when a bank login object has been found.
     */
    public void getBankLogin(final Bank bank, final BankLoginCallback callback) {
        bankLoginModel.getBankLogins(bank.getId(), new BankLoginModel.BankLoginsCallback() {
            @Override
            public void multipleBankLogins(List<BankLogin> bankLogins) {
                for (BankLogin bankLogin : bankLogins) {
                    if (foundMatchingLogin(bankLogin)) {
                        callback.onCompleted(bankLogin);
                        // The early return keeps onCompleted from firing twice when several logins
                        // match.
                        return;
                    }
                }

                // Falls through to the same unsupported path as when the server reports no
                // supported logins.
                noSupportedBankLogins();
            }

            @Override
            public void singleBankLogin(BankLogin bankLogin) {
                if (foundMatchingLogin(bankLogin)) {
                    callback.onCompleted(bankLogin);
                } else {
                    noSupportedBankLogins();
                }
            }

            @Override
            public void noSupportedBankLogins() {
                callback.bankUnsupported();
            }

            /**
             * Determines whether the bank login has the same name as the bank.
             *
             * @param bankLogin Bank login to compare the bank name to.
             * @return Whether the bank and the bank login have the same name.
             */
            private boolean foundMatchingLogin(BankLogin bankLogin) {
                // The comparison is exact and case-sensitive. It throws if the login name is null.
                return bankLogin.getName().equals(bank.getName());
            }
        });
    }

    public interface BankLoginCallback {
        void onCompleted(BankLogin bankLogin);
        void bankUnsupported();
    }
}
