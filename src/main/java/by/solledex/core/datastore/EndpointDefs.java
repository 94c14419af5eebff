/*
 * Builds Endpoint descriptions for the app's HTTP API, its local app-data store, binary downloads
 * and OAuth token requests, and converts card network names to numeric ids and back. Each Endpoint
 * factory creates a new Endpoint from an endptTags value and a path template, then adjusts it
 * through setters: it fills placeholders with setUrlFields, picks a request method and expected
 * status, and adds query parameters, JSON or form body entries, headers, cache lifetime and the
 * auth flag. Several factories read shared singletons at build time: BaseApp for resources and
 * secrets, and AuthStore for login state. Those singletons must be ready before such a factory is
 * called.
 */
package by.solledex.core.datastore;

import android.content.res.Resources;
import android.support.annotation.Nullable;

import by.solledex.core.BaseApp;
import by.solledex.core.R;
import by.solledex.core.Secret;
import by.solledex.core.account.auth.AuthStore;
import by.solledex.core.internet.Internet;
import by.solledex.core.internet.InternetRequest;
import by.solledex.core.other.MappedPairs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Static holder of Endpoint factories and shared constants. The network ids 1 to 5 must stay in
 * step with networkId, prettyNetworkName and the switch in CARD_ACCEPTANCE.
 */
public class EndpointDefs {
    // card network ids
    public static final int AMEX = 1;
    public static final int DISCOVER = 2;
    public static final int MASTERCARD = 3;
    public static final int VISA = 4;
    public static final int JCB = 5;
    /**
     * The time constants build on each other: 60 s, 3600 s for one hour, 64800 s for eighteen
     * hours, and 60000 ms for one minute. SECONDS_5_MS is 5000.
     */
    public static final int SECONDS_60_S = (int) TimeUnit.SECONDS.toSeconds(60);
    public static final int HOURS_1_S = SECONDS_60_S * 60;
    public static final int HOURS_18_S = HOURS_1_S * 18;
    public static final int SECONDS_60_MS = SECONDS_60_S * 1000;
    public static final int SECONDS_5_MS = (int) TimeUnit.SECONDS.toMillis(5);
    /**
     * Computed as 60000 * 60 * 24 = 86,400,000 in int arithmetic, then widened to long. The
     * product still fits in an int, so a larger multiplier would need a long operand first.
     */
    public static final long HOURS_24_MS = SECONDS_60_MS * 60 * 24;
    public static final String USER_ID = "id";
    public static final String USER_ID_CONFIRM = "confirm_id";
    public static final String OAUTH_GRANT = "grant_type";
    public static final String OAUTH_REFRESH = "refresh_token";
    public static final String OAUTH_CONFIRM = "confirm_code";
    public static final String OAUTH_REDIRECT_URI = "redirect_uri";
    public static final String OAUTH_CODE = "code";
    public static final String OAUTH_EXPIRE_TIME = "expire_time";
    public static final String OAUTH_ERROR = "error";
    public static final String OAUTH_INVALID_TOKEN = "invalid_token";
    public static final String ID_TYPE_GOOGLE = "google";
    public static final String ID_TYPE_EMAIL = "email";
    public static final String ID_VAL_FIELD = "u";
    public static final String ID_VAL_PARAM = "p";
    public static final String ID_TYPE_MOBILE = "mobile";
    public static final String ID_TYPE_ACCESS = "access_token";
    public static final String ID_TYPE_EXPIRES = "expires_in";
    public static final String ID_TYPE_TOKEN_TYPE = "token_type";
    public static final String ID_TYPE_SCOPE = "scope";
    public static final int BUFFER_SIZE = 1024;
    public static final String PARAM_QUERY = "query";
    public static final String PARAM_QUERY_LIMIT = "limit";
    /**
     * The limits are strings because they go straight into query parameter maps, as BANKS_V4 does
     * with QUERY_LIM_DEFAULT.
     */
    public static final String QUERY_LIM_DEFAULT = "30";
    public static final String QUERY_LIM_MAX = "100";
    public static final String PARAM_QUERY_STRING = "q";
    public static final String PARAM_QUERY_NETWORK = "network_id";
    /**
     * NO_TLS and NO_AUTH are the negation of their YES forms, so both are false. CARDS_V4 and
     * CHECK_USER_ID pass NO_AUTH to setUseAuth, and ADD_CARD_BATCH passes YES_AUTH.
     */
    public static final boolean YES_TLS = true;
    public static final boolean NO_TLS = !YES_TLS;
    public static final boolean YES_AUTH = true;
    public static final boolean NO_AUTH = !YES_AUTH;
    private static final String TAG = EndpointDefs.class.getSimpleName();

    /**
     * Protected, so code outside the package can only create an instance through a subclass; every
     * member is static.
     */
    protected EndpointDefs() {
    }

    /**
     * @param prettyNetworkName the name of the card network
     * @return an int representing the card network
     */
    public static int networkId(String prettyNetworkName) {
        int transactionNetworkId;
        // Names are compared with localized string resources from the BaseApp instance, so the
        // input must be the display text for the current locale. Matching is exact and
        // case-sensitive, and a null argument throws NullPointerException because equals is called
        // on it.
        final Resources res = BaseApp
                .getInstance()
                .getResources();
        if (prettyNetworkName.equals(res.getString(R.string.amex))) {
            transactionNetworkId = AMEX;
        } else if (prettyNetworkName.equals(res.getString(R.string.discover))) {
            transactionNetworkId = DISCOVER;
        } else if (prettyNetworkName.equals(res.getString(R.string.mastercard))) {
            transactionNetworkId = MASTERCARD;
        } else if (prettyNetworkName.equals(res.getString(R.string.jcb))) {
            transactionNetworkId = JCB;
        } else if (prettyNetworkName.equals(res.getString(R.string.visa))) {
            transactionNetworkId = VISA;
        } else {
            // Any unmatched name gives 0, which is not one of the five ids; a misspelled name, for
            // example, returns 0.
            transactionNetworkId = 0;
        }
        return transactionNetworkId;
    }

    /**
     * @param networkId id of the card network
     * @return string resource id of the human readable card network name
     */
    public static int prettyNetworkName(int networkId) {
        // Only AMEX, DISCOVER, MASTERCARD and JCB are tested. Every other value, including VISA
        // and the 0 that networkId returns for unknown names, yields the Visa name resource.
        // Feeding an unknown name through networkId and then prettyNetworkName therefore gives the
        // Visa label.
        return networkId == AMEX ? R.string.amex
                : networkId == DISCOVER ? R.string.discover
                : networkId == MASTERCARD ? R.string.mastercard :
                (networkId == JCB ? R.string.jcb : R.string.visa);
    }

    public static Endpoint AGGREGATE(String id, String type) {
        // The arguments reach setUrlFields in the same order as the placeholders in the template:
        // AGGREGATE("7", "cards") calls setUrlFields("7", "cards"), matching {id} and then {type}.
        final Endpoint e = new Endpoint(endptTags.AGGREGATE, "AGGREGATE:{id}/{type}");
        e.setUrlFields(id, type);
        return e;
    }

    public static Endpoint APP_DATA_MAP() {
        // Uses an empty path under APP_DATA with the MAP data type, unlike the named APP_DATA
        // entries such as GUEST_MODE.
        final Endpoint e = new Endpoint(endptTags.APP_DATA, "");
        e.setDataType(dataType.MAP);
        return e;
    }

    public static Endpoint APP_SCREEN() {
        return new Endpoint(endptTags.API, "v1/customer/app-screen");
    }

    public static Endpoint ARTICLES(int limit, int page) {
        Endpoint e;
        // Login state is read when the Endpoint is built. An Endpoint built before sign-in keeps
        // the anonymous path, the client_id body entry and auth turned off.
        if (!AuthStore.getInstance().isLoggedIn()) {
            e = new Endpoint(endptTags.API, "v1/publisher/feed/anonymous/search");
            e.addJsonContent("client_id", BaseApp.getInstance().getSecret(Secret.APP_CLIENT_ID));
            e.setUseAuth(false);
        } else {
            e = new Endpoint(endptTags.API, "v1/publisher/feed/search");
        }
        // Both branches share the POST method, the limit and page body fields, and a cache life of
        // 60 * 60 * 2 = 7200 seconds, which is two hours.
        e.setRequestMethod(Internet.REQ_METHOD.POST);
        e.addJsonContent("limit", limit);
        e.addJsonContent("page", page);
        e.setcacheLifeSecs(60 * 60 * 2);
        return e;
    }

    public static Endpoint BANK(String bank_id) {
        final Endpoint e = new Endpoint(endptTags.API, "v1/banks/{bank_id}");
        e.setUrlFields(bank_id);
        return e;
    }

    public static Endpoint BANKS(boolean searchable) {
        String url = (searchable ? "v1/banks/search" : "v1/banks");
        final Endpoint e = new Endpoint(endptTags.API, url);
        // _display_all is sent as the string "true" from String.valueOf, for both the plain path
        // and the search path.
        e.addParameter("_display_all", String.valueOf(true));
        return e;
    }

    public static Endpoint BANKS_V4() {
        // The query parameter goes in through the three-argument constructor, as a MappedPairs
        // holding limit 30, instead of through addParameter.
        MappedPairs params = new MappedPairs();
        params.put("limit", QUERY_LIM_DEFAULT);
        return new Endpoint(endptTags.API, "v4/banks", params);
    }

    public static Endpoint GUEST_MODE() {
        final Endpoint e = new Endpoint(endptTags.APP_DATA, "exploring_as_guest");
        e.setDataType(dataType.MAP);
        return e;
    }

    public static Endpoint BANK_LOGINS_V4(String bank_id, @Nullable String bank_login_id) {
        final Endpoint e = new Endpoint(endptTags.API, "v4/banks/{bank_id}/logins/{bank_login_id}");
        // A null login id becomes an empty string, so setUrlFields always receives two values and
        // the second placeholder gets empty text.
        e.setUrlFields(bank_id, bank_login_id == null ? "" : bank_login_id);
        return e;
    }

    public static Endpoint BANKS_SEARCH() {
        return new Endpoint(endptTags.API, "v1/banks/logins/search");
    }

    public static Endpoint CARD_NETWORK_LIST() {
        final Endpoint e = new Endpoint(endptTags.API, "v1/cardnetwork/list");
        e.setUseAuth(false);
        return e;
    }

    public static Endpoint CARD(String cardId) {
        final Endpoint e = new Endpoint(endptTags.API, "v1/cards/{cardIdHash}");
        e.setUrlFields(cardId);
        return e;
    }

    public static Endpoint ADD_CARD_BATCH(JSONArray cardIds) throws JSONException {
        final Endpoint e = new Endpoint(endptTags.API, "v1/customer/cardIds");
        e.setRequestMethod(Internet.REQ_METHOD.PUT);
        // A null array leaves the body unset, though the method, auth and expected status are
        // still applied. Otherwise each element is copied in order into a list; get can throw
        // JSONException, which this method declares.
        if (cardIds != null) {
            ArrayList<Object> card_ids = new ArrayList<>();
            for (int i = 0; i < cardIds.length(); i++) {
                card_ids.add(cardIds.get(i));
            }
            e.setJsonArray(card_ids);
        }
        e.setUseAuth(YES_AUTH);
        // Success is expected as the NO_CONTENT status, so no response body is expected.
        e.setExpectedStatus(Internet.STATUS.NO_CONTENT);
        return e;
    }

    public static Endpoint CARD_SEARCH(String searchTerm) {
        final Endpoint e = new Endpoint(endptTags.API, "v1/cards/search");
        // The search term goes in the q query parameter, PARAM_QUERY_STRING.
        e.addParameter(PARAM_QUERY_STRING, searchTerm);
        return e;
    }

    public static Endpoint CARDS_V4() {
        final Endpoint e = new Endpoint(endptTags.API, "v4/cards");
        e.setUseAuth(NO_AUTH);
        return e;
    }

    public static Endpoint CATEGORIES_DATA() {
        final Endpoint e = new Endpoint(endptTags.API, "v1/customer/transactioncategories");
        e.setRequestMethod(Internet.REQ_METHOD.POST);
        // Adds one entry whose key and value are both empty strings, so the POST carries JSON
        // content without any named field.
        e.addJsonContent("", "");
        return e;
    }

    public static Endpoint CATEGORIES_ORDER() {
        return new Endpoint(endptTags.API, "v1/customer/app-transaction-category");
    }

    public static Endpoint CHECK_USER_ID(String id, boolean isMobile) {
        // The expected status is NOT_FOUND, auth is off, and the save target is
        // WallabyApi.SAVE_TO.INTERNET, the same target TERMS_OF_SERVICE uses.
        final Endpoint e = new Endpoint(endptTags.API, "v4/_customer");
        e.setUseAuth(NO_AUTH);
        e.setExpectedStatus(Internet.STATUS.NOT_FOUND);
        e.setSaveTo(WallabyApi.SAVE_TO.INTERNET);
        // The id goes under the mobile key when isMobile is true and under email otherwise;
        // ("abc", false) adds email=abc.
        e.addParameter(isMobile ? ID_TYPE_MOBILE : ID_TYPE_EMAIL, id);
        return e;
    }

    public static Endpoint CUSTOMER_DATA_MAP_V4() {
        final Endpoint e = new Endpoint(endptTags.API, "v4/customer");
        e.setDataType(dataType.MAP);
        return e;
    }

    public static Endpoint CUSTOMER_DATA_MAP_V1() {
        final Endpoint e = new Endpoint(endptTags.API, "v1/customer");
        e.setDataType(dataType.MAP);
        return e;
    }

    public static Endpoint CUSTOMER_BANKS() {
        return new Endpoint(endptTags.API, "v1/customer/banks");
    }

    public static Endpoint CUSTOMER_UPDATE_CARD_OPTION(long providerLoginId, long providerAccountId) {
        final Endpoint e = new Endpoint(endptTags.API, "v1/customer/bank/{providerLoginId}/card/{providerAccountId}");
        e.setRequestMethod(Internet.REQ_METHOD.POST);
        e.setExpectedStatus(Internet.STATUS.NO_CONTENT);
        // The two long ids reach setUrlFields in template order: providerLoginId first, then
        // providerAccountId.
        e.setUrlFields(providerLoginId, providerAccountId);
        return e;
    }

    public static Endpoint CUSTOMER_CARD_REWARD(int ccOfferId) {
        final Endpoint e = new Endpoint(endptTags.API, "v1/customer/cardprogram/reward");
        e.setRequestMethod(Internet.REQ_METHOD.POST);
        e.addJsonContent("ccOfferId", ccOfferId);
        return e;
    }

    public static Endpoint CUSTOMER_CARD_REWARD_UPDATE(int rewardUnitId, double value) {
        final Endpoint e = new Endpoint(endptTags.API, "v1/customer/cardprogram/reward/update");
        e.setRequestMethod(Internet.REQ_METHOD.POST);
        // Both the unit id and the override value go in the JSON body, and success is the
        // NO_CONTENT status.
        e.setExpectedStatus(Internet.STATUS.NO_CONTENT);
        e.addJsonContent("rewardUnitId", rewardUnitId);
        e.addJsonContent("overrideUnitValue", value);
        return e;
    }

    public static Endpoint CUSTOMER_BANK_UPDATE(long providerLoginId, long providerAccountId, @Nullable String cardId) {
        final String baseURl = "v1/customer/bank/{provider_login_id}/card/{provider_account_id}";
        // The card id is appended as literal text, not as a placeholder, so only the two provider
        // ids go through setUrlFields. With cardId null the path ends in
        // {provider_account_id}/ignore; with cardId "9" it ends in {provider_account_id}/cardId/9.
        final String url = (cardId == null ?
                (baseURl + "/ignore") :
                (baseURl + "/cardId/" + cardId));
        final Endpoint e = new Endpoint(endptTags.API, url);
        e.setUrlFields(providerLoginId, providerAccountId);
        // The request is sent as POST, and the X-HTTP-Method-Override header names DELETE as the
        // method the server should apply.
        e.addHeader("X-HTTP-Method-Override", "DELETE");
        e.setRequestMethod(Internet.REQ_METHOD.POST);
        e.setExpectedStatus(Internet.STATUS.NO_CONTENT);
        return e;
    }

    public static Endpoint CUSTOMER_BANK_DELETE(long providerLoginId) {
        final Endpoint e = new Endpoint(endptTags.API, "v1/customer/bank/{provider_login_id}");
        e.setUrlFields(providerLoginId);
        // Unlike CUSTOMER_BANK_UPDATE, this factory uses an actual DELETE method.
        e.setRequestMethod(Internet.REQ_METHOD.DELETE);
        e.setExpectedStatus(Internet.STATUS.NO_CONTENT);
        return e;
    }

    public static Endpoint CUSTOMER_BANKS_V4() {
        final Endpoint e = new Endpoint(endptTags.API, "v4/customer/banks/{customer_bank_id}");
        e.setUrlFields("");
        return e;
    }

    public static Endpoint CUSTOMER_BANKS_IGNORE_V4(String customer_bank_id, String customer_bank_account_id) {
        final Endpoint e = new Endpoint(endptTags.API, "v4/customer/banks/{customer_bank_id}/accounts/{customer_bank_account_id}");
        e.setRequestMethod(Internet.REQ_METHOD.POST);
        e.setUrlFields(customer_bank_id, customer_bank_account_id);
        // Status 3 is sent as a query parameter. ACTIVATE below uses the same path and method with
        // status 1, and UNLINK uses them with no status at all.
        e.addParameter("status", "3");
        return e;
    }

    public static Endpoint CUSTOMER_BANKS_ACTIVATE_V4(String customer_bank_id, String customer_bank_account_id) {
        final Endpoint e = new Endpoint(endptTags.API, "v4/customer/banks/{customer_bank_id}/accounts/{customer_bank_account_id}");
        e.setRequestMethod(Internet.REQ_METHOD.POST);
        e.setUrlFields(customer_bank_id, customer_bank_account_id);
        e.addParameter("status", "1");
        return e;
    }

    public static Endpoint CUSTOMER_BANKS_LINK_V4(String customer_bank_id, String customer_bank_account_id, String cardId) {
        final Endpoint e = new Endpoint(endptTags.API, "v4/customer/banks/{customer_bank_id}/accounts/{customer_bank_account_id}");
        e.setUrlFields(customer_bank_id, customer_bank_account_id);
        // Linking uses PUT with the card id as a query parameter, while ignore, activate and
        // unlink on the same path use POST.
        e.addParameter("card_id", cardId);
        e.setRequestMethod(Internet.REQ_METHOD.PUT);
        return e;
    }

    public static Endpoint CUSTOMER_BANKS_UNLINK_V4(String customer_bank_id, String customer_bank_account_id) {
        final Endpoint e = new Endpoint(endptTags.API, "v4/customer/banks/{customer_bank_id}/accounts/{customer_bank_account_id}");
        e.setRequestMethod(Internet.REQ_METHOD.POST);
        e.setUrlFields(customer_bank_id, customer_bank_account_id);
        return e;
    }

    public static Endpoint CUSTOMER_BANKS_FORCE_METRICS() {
        final Endpoint e = new Endpoint(endptTags.API, "v4/_customer_banks");
        e.setRequestMethod(Internet.REQ_METHOD.PUT);
        // wait is sent as the string "0".
        e.addParameter("wait", String.valueOf(0));
        return e;
    }

    public static Endpoint CUSTOMER_BANKS_LINK(String providerLoginId, String providerAccountId, String cardId) {
        final Endpoint e = new Endpoint(endptTags.API, "v1/customer/bank/{provider_login_id}/card/{provider_account_id}/cardId/{card_id}");
        // All three ids are placeholders here, unlike CUSTOMER_BANK_UPDATE, which appends the card
        // id as text.
        e.setUrlFields(providerLoginId, providerAccountId, cardId);
        e.setRequestMethod(Internet.REQ_METHOD.PUT);
        return e;
    }

    public static Endpoint CUSTOMER_CARD() {
        // The {customerCardId} placeholder is not filled here, because this factory never calls
        // setUrlFields.
        return new Endpoint(endptTags.API, "v1/customer/card/{customerCardId}");
    }

    public static Endpoint CUSTOMER_BILLS() {
        Endpoint e = new Endpoint(endptTags.API, "v1/customer/milestones");
        // Both date bounds are sent in the POST body as 0L.
        e.addJsonContent("startDate", 0L);
        e.addJsonContent("endDate", 0L);
        e.setRequestMethod(Internet.REQ_METHOD.POST);
        return e;
    }

    public static Endpoint CUSTOMER_CARDS() {
        return new Endpoint(endptTags.API, "v1/customer/cards");
    }

    public static Endpoint CUSTOMER_CARDS_REORDER(List<Long> cardIds) {
        // Starts from CUSTOMER_CARDS, so it shares that path. It then switches to POST, sends the
        // ordered card ids as a JSON array, and expects NO_CONTENT.
        final Endpoint e = CUSTOMER_CARDS();
        e.setRequestMethod(Internet.REQ_METHOD.POST);
        e.setJsonArray(cardIds);
        e.setExpectedStatus(Internet.STATUS.NO_CONTENT);
        return e;
    }

    public static Endpoint CUSTOMER_CARDS_V4() {
        final Endpoint e = new Endpoint(endptTags.API, "v4/customer/cards/{customer_card_id}");
        e.setUrlFields("");
        return e;
    }

    public static Endpoint CUST_NOTIF() {
        final Endpoint e = new Endpoint(endptTags.API, "v1/customer/notifications");
        return e;
    }


    public static Endpoint GET_CUST_ALERTS() {
        final Endpoint e = new Endpoint(endptTags.API, "v1/customer/alerts");
        return e;
    }

    public static Endpoint DELETE_CUST_ALERT() {
        // {alertId} is left unfilled here, and the DELETE expects NO_CONTENT.
        final Endpoint e = new Endpoint(endptTags.API, "v1/customer/alerts/{alertId}");
        e.setRequestMethod(Internet.REQ_METHOD.DELETE);
        e.setExpectedStatus(Internet.STATUS.NO_CONTENT);
        return e;
    }


    public static Endpoint READ_CUST_ALERT() {
        // Uses PUT on the alert's read path. {alertId} is left unfilled, and no expected status is
        // set, unlike the delete.
        final Endpoint e = new Endpoint(endptTags.API, "/v1/customer/alerts/{alertId}/read");
        e.setRequestMethod(Internet.REQ_METHOD.PUT);
        return e;
    }


    public static Endpoint CUSTOMER_SPEND_MONITOR() {
        final Endpoint e = new Endpoint(endptTags.API, "v1/customer/spendmonitor");
        return e;
    }

    public static Endpoint CUSTOMER_TRANSACTIONS() {
        final Endpoint e = new Endpoint(endptTags.API, "v1/customer/transactions");
        return e;
    }

    public static Endpoint CUSTOMER_TRANSACTION(String transactionKey) {
        // Same template as the CUSTOMER_TRANSACTIONS overload that takes a long; only the type of
        // the key differs.
        final Endpoint e = new Endpoint(endptTags.API, "v1/customer/transaction/{transactionKey}");
        e.setUrlFields(transactionKey);
        return e;
    }

    public static Endpoint CUSTOMER_UPDATE_TRANSACTION() {
        final Endpoint e = new Endpoint(endptTags.API, "v1/customer/transaction");
        e.setRequestMethod(Internet.REQ_METHOD.POST);
        return e;
    }


    public static Endpoint CUSTOMER_TRANSACTIONS_V4() {
        final Endpoint e = new Endpoint(endptTags.API, "v4/customer/transactions");
        return e;
    }

    public static Endpoint CUSTOMER_TRANSACTIONS(long transactionKey) {
        final Endpoint e = new Endpoint(endptTags.API, "v1/customer/transaction/{transactionKey}");
        e.setUrlFields(transactionKey);
        return e;
    }

    public static Endpoint TRANSACTION_CATEGORIES() {
        final Endpoint e = new Endpoint(endptTags.API, "v1/transactioncategories");
        return e;
    }

    public static Endpoint POST_SPEND_MONITOR_STATUS(long spendMonitorId, int status) {
        // Shares its path with CUSTOMER_SPEND_MONITOR, which sets no method. This one posts the id
        // and the new status as JSON and expects NO_CONTENT.
        final Endpoint e = new Endpoint(endptTags.API, "v1/customer/spendmonitor");
        e.setRequestMethod(Internet.REQ_METHOD.POST);
        e.addJsonContent("spendMonitorId", spendMonitorId);
        e.addJsonContent("status", status);
        e.setExpectedStatus(Internet.STATUS.NO_CONTENT);
        return e;
    }

    public static Endpoint OAUTH_MAP() {
        // Uses the full constructor, so every setting is explicit: the OAUTH tag, MAP data, the
        // 64800 s value, AUTHENTICATION priority, the 60000 ms value, POST, expected OK, the FORM
        // and JSON content types, and a buffer of 1024. The arguments are positional, so their
        // order must match the constructor.
        final Endpoint e = new Endpoint(
                endptTags.OAUTH,
                "oauth/token",
                dataType.MAP,
                HOURS_18_S, // expires in 18 hours
                InternetRequest.PRIORITY.AUTHENTICATION,
                SECONDS_60_MS,
                false,
                true,
                Internet.REQ_METHOD.POST,
                Internet.STATUS.OK,
                Internet.CONTENT_TYPE.FORM,
                Internet.CONTENT_TYPE.JSON,
                BUFFER_SIZE,
                2,
                null,
                null,
                null,
                ""
        );
        BaseApp app = BaseApp.getInstance();

        // The client credentials come from BaseApp secrets and are added as body parameters.
        e.addBodyParam("client_id", app.getSecret(Secret.APP_CLIENT_ID));
        e.addBodyParam("client_secret", app.getSecret(Secret.APP_CLIENT_SECRET));
        return e;
    }

    public static Endpoint ONLINE(@Nullable String pattern) {
        Endpoint e = new Endpoint(endptTags.API, "v1/customer/onlinemerchants");
        e.setRequestMethod(Internet.REQ_METHOD.POST);
        // max_results is sent as the string "20", and a null pattern is sent as an empty merchant
        // name.
        e.addJsonContent("max_results", "20");
        e.addJsonContent("online_merchant_name", pattern == null ? "" : pattern);
        return e;
    }

    public static Endpoint ONLINE_SINGLE(String id) {
        Endpoint e = new Endpoint(endptTags.API, "v1/customer/onlinemerchant");
        e.setRequestMethod(Internet.REQ_METHOD.POST);
        e.addJsonContent("id", id);
        return e;
    }

    public static Endpoint CARD_ACCEPTANCE(String foursquareIdentifier, int networkId, boolean accepted) {
        Endpoint e = new Endpoint(endptTags.API, "v1/foursquare/venues/cardacceptance");
        e.setRequestMethod(Internet.REQ_METHOD.POST);
        e.setExpectedStatus(Internet.STATUS.NO_CONTENT);
        e.addJsonContent("venueId", foursquareIdentifier);
        // The boolean becomes 1 or 0, and the switch picks the JSON key for the network;
        // MASTERCARD uses the key "mc". An id outside 1 to 5 matches no case, so only venueId is
        // sent. For example, (venue, 3, true) sends venueId and mc=1.
        int networkAccepted = accepted ? 1 : 0;
        switch (networkId) {
            case AMEX:
                e.addJsonContent("amex", networkAccepted);
                break;
            case DISCOVER:
                e.addJsonContent("discover", networkAccepted);
                break;
            case MASTERCARD:
                e.addJsonContent("mc", networkAccepted);
                break;
            case VISA:
                e.addJsonContent("visa", networkAccepted);
                break;
            case JCB:
                e.addJsonContent("jcb", networkAccepted);
                break;

        }
        return e;
    }

    public static Endpoint CARD_ACCEPTANCE(String foursquareIdentifier) {
        // Goes to the customer path rather than the venue path and sends all five networks as 0.
        // Here the Mastercard key is "mastercard", not "mc" as in the other overload.
        Endpoint e = new Endpoint(endptTags.API, "v1/customer/cardacceptance");
        e.setRequestMethod(Internet.REQ_METHOD.POST);
        e.addJsonContent("venueId", foursquareIdentifier);
        e.addJsonContent("amex", 0);
        e.addJsonContent("discover", 0);
        e.addJsonContent("jcb", 0);
        e.addJsonContent("mastercard", 0);
        e.addJsonContent("visa", 0);
        return e;
    }

    public static Endpoint SUPPORT_V4(String reason, String details, String app, String version, String email, String mobile) {
        Endpoint e = new Endpoint(endptTags.API, "v4/support");
        e.setRequestMethod(Internet.REQ_METHOD.POST);
        e.setExpectedStatus(Internet.STATUS.NO_CONTENT);
        // reason and details are trimmed without a null check, so both must be non-null. Each
        // optional field is added only when it is non-null and not blank after trimming: a version
        // of "  " is left out, while " 2 " is sent as "2".
        e.addBodyParam("subject", reason.trim());
        e.addBodyParam("body", details.trim());
        if ((app != null) && (!app.trim().isEmpty())) {
            e.addBodyParam("labels", app.trim());
        }
        if ((version != null) && (!version.trim().isEmpty())) {
            e.addBodyParam("note", version.trim());
        }
        if ((email != null) && (!email.trim().isEmpty())) {
            e.addBodyParam("email", email.trim());
        }
        if ((mobile != null) && (!mobile.trim().isEmpty())) {
            e.addBodyParam("mobile", mobile.trim());
        }
        return e;
    }

    public static Endpoint RECIPES() {
        return new Endpoint(endptTags.API, "v1/customer/cardrecipe");
    }

    public static Endpoint TERMS_OF_SERVICE(String url) {
        // The url is used as the path exactly as given, with the API tag and the same INTERNET
        // save target as CHECK_USER_ID.
        final Endpoint e = new Endpoint(endptTags.API, url);
        e.setSaveTo(WallabyApi.SAVE_TO.INTERNET);
        return e;
    }

    public static Endpoint BINARY(String url) {
        // Tagged BINARY and sent without auth; the caller supplies the whole path.
        final Endpoint e = new Endpoint(endptTags.BINARY, url);
        e.setUseAuth(NO_AUTH);
        return e;
    }

    public static Endpoint VENUE_IMAGES() {
        final Endpoint e = new Endpoint(endptTags.API, "v1/foursquare/venues/{venueId}/photos");
        // {venueId} is left unfilled here, and limit is the string "1".
        e.addParameter("limit", "1");
        return e;
    }

    public static Endpoint VENUES() {
        final Endpoint e = new Endpoint(endptTags.API, "v1/foursquare/venues/{SECTION}");
        // The cache life is 64800 * 4 = 259200 seconds, which is 72 hours.
        e.setcacheLifeSecs(HOURS_18_S * 4);
        return e;
    }

    public static Endpoint TAXONOMY_LIST() {
        return new Endpoint(endptTags.API, "v1/taxonomy/provider/2/toplevelcategories");
    }

    public static Endpoint RECENT_SEARCHES() {
        // Uses APP_DATA without setting a data type, unlike the MAP entries such as
        // NEARBY_SEARCH_QUERY.
        return new Endpoint(endptTags.APP_DATA, "recent_searches");
    }

    public static Endpoint RECENT_LOCATIONS() {
        return new Endpoint(endptTags.APP_DATA, "recent_locations");
    }

    public static Endpoint NEARBY_SEARCH_QUERY() {
        final Endpoint e = new Endpoint(endptTags.APP_DATA, "nearby_search_query");
        e.setDataType(dataType.MAP);
        return e;
    }


    public static Endpoint CUSTOMER_BONUSES() {
        return new Endpoint(endptTags.API, "v1/customer/bonuses");
    }

    public static Endpoint CUSTOMER_BONUSES_LIST() {
        final Endpoint e = new Endpoint(endptTags.API, "v1/customer/bonuses/list");
        return e;
    }

    public static Endpoint CUSTOMER_BONUS() {
        return new Endpoint(endptTags.API, "v1/customer/bonus");
    }

    /**
     * Kinds of data an Endpoint can be set to hold; the factories in this class set only MAP
     * explicitly.
     */
    public enum dataType {STRING, LIST, INT, MAP, BINARY}

    /**
     * Kinds of source an Endpoint is tagged with; each factory here passes exactly one as its
     * first constructor argument.
     */
    public enum endptTags {AGGREGATE, APP_DATA, API, BINARY, OAUTH}
}
