/*
 * Fetches a bank login by delegating to BankLoginModel, and posts the user's credentials for that
 * login to the customer banks endpoint. The credential keys are serialised into one JSON array,
 * sent as a single body parameter. When the request finishes, the API cache is cleared before the
 * caller's callback runs.
 */
package by.solledex.core.wallet.banks.connect;

import by.solledex.core.Callback;
import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.internet.Internet;
import by.solledex.core.other.Log;
import by.solledex.core.other.Util;
import by.solledex.core.wallet.banks.add.logins.BankLogin;
import by.solledex.core.wallet.banks.add.logins.BankLoginKey;
import by.solledex.core.wallet.banks.add.logins.BankLoginModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectBankModel {

    private static final String TAG = ConnectBankModel.class.getSimpleName();

    private WallabyApi api;
    private BankLoginModel bankLoginModel;

    public ConnectBankModel(WallabyApi api, BankLoginModel bankLoginModel) {
        this.api = api;
        this.bankLoginModel = bankLoginModel;
    }

    /**
     * This is pure delegation, and the callback is passed through unchanged.
     */
    public void getBankLogin(String bankId, String bankLoginId, Callback<BankLogin> callback) {

        bankLoginModel.getBankLogin(bankId, bankLoginId, callback);
    }

    public void submitBankCredentials(
            String bankId, final BankLogin bankLogin, final Callback<Void> callback) {

        Endpoint endpointBankCredentials = EndpointDefs.CUSTOMER_BANKS_V4();
        endpointBankCredentials.setRequestMethod(Internet.REQ_METHOD.POST);

        // The bank and login ids go as parameters, while the key values go in the body below.
        endpointBankCredentials.addParameter("bank_id", bankId);
        endpointBankCredentials.addParameter("bank_login_id", bankLogin.getId());

        // Each key becomes an object of name, mask and value, for example
        // {"name":"user","mask":false,"value":"abc"}. A key whose put throws is logged and left
        // out, and the remaining keys are still sent.
        JSONArray jsonKeys = new JSONArray();
        for (BankLoginKey bankLoginKey : bankLogin.getKeys()) {
            try {
                JSONObject jsonKey = new JSONObject();
                jsonKey.put("name", bankLoginKey.getName());
                jsonKey.put("mask", bankLoginKey.isMasked());
                jsonKey.put("value", bankLoginKey.getValue());
                jsonKeys.put(jsonKey);
            } catch (JSONException e) {
                Log.e(TAG, Util.getStackTrace(e));
            }
        }
        // String.valueOf gives the array's compact JSON text, so a login with no keys sends "[]".
        endpointBankCredentials.addBodyParam("keys", String.valueOf(jsonKeys));

        api.getFromInternet(endpointBankCredentials, new Runnable() {
            @Override
            public void run() {
                // The cache is cleared before notifying the caller. The callback receives null
                // because its type is Void.
                api.clearCache();
                callback.onCompleted(null);
            }
        });
    }
}
