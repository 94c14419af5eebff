/*
 * Loads bank logins from the BANK_LOGINS_V4 endpoint and trims them for the add-bank flow.
 * getBankLogins filters a bank's whole login list and tells the caller whether none, one or
 * several remain. getBankLogin fetches a single login and keeps only its displayed keys, sorted by
 * order. Both parse through the shared BankLogin mapper.
 */
package by.solledex.core.wallet.banks.add.logins;

import by.solledex.core.Callback;
import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.internet.DataResolver;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BankLoginModel {

    private static final BankLogin.MAPPER BANK_LOGIN_MAPPER = new BankLogin.MAPPER();

    public void getBankLogins(String bankId, final BankLoginsCallback callback) {
        Endpoint endpoint = EndpointDefs.BANK_LOGINS_V4(bankId, null);
        DataResolver.getListData(endpoint, new DataResolver.DataCallback<List<BankLogin>>() {
            @Override
            public void onComplete(List<BankLogin> bankLogins) {
                Iterator<BankLogin> iterator = bankLogins.iterator();
                while (iterator.hasNext()) {
                    BankLogin bankLogin = iterator.next();
                    // Removes entries in place from the list the resolver delivered. A login stays
                    // only with a non-zero status and type id 2, so a login whose JSON lacked
                    // status (read as 0) is dropped.
                    if (bankLogin.getStatus() == 0 || bankLogin.getTypeId() != 2) {
                        iterator.remove();
                    }
                }

                // Exactly one callback runs per call. For example, statuses 1, 0, 1 with type ids
                // 2, 2, 3 leave one login, so singleBankLogin receives it.
                if (bankLogins.isEmpty()) {
                    callback.noSupportedBankLogins();
                } else if (bankLogins.size() == 1) {
                    callback.singleBankLogin(bankLogins.get(0));
                } else {
                    callback.multipleBankLogins(bankLogins);
                }
            }
        }, BANK_LOGIN_MAPPER);
    }

    public void getBankLogin(String bankId, String bankLoginId, final Callback<BankLogin> callback) {
        Endpoint endpoint = EndpointDefs.BANK_LOGINS_V4(bankId, bankLoginId);
        DataResolver.getListData(endpoint, new DataResolver.DataCallback<List<BankLogin>>() {
            @Override
            public void onComplete(List<BankLogin> bankLogins) {
                // Only the first login in the response is used.
                BankLogin bankLogin = bankLogins.get(0);

                List<BankLoginKey> keys = bankLogin.getKeys();
                Iterator<BankLoginKey> iterator = keys.iterator();
                while (iterator.hasNext()) {
                    BankLoginKey bankLoginKey = iterator.next();

                    if (!bankLoginKey.isDisplayed()) {
                        iterator.remove();
                    }
                }

                // Sorting after the removal orders only the visible keys. The list belongs to the
                // login, so the callback sees the trimmed, sorted keys through getKeys.
                Collections.sort(keys);
                callback.onCompleted(bankLogin);
            }
        }, BANK_LOGIN_MAPPER);
    }

    public interface BankLoginsCallback {

        void singleBankLogin(BankLogin bankLogin);

        void multipleBankLogins(List<BankLogin> bankLogins);

        void noSupportedBankLogins();
    }
}
