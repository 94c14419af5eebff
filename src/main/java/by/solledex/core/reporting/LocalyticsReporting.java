/*
 * Sends named analytics events to Localytics through static helpers, each building a
 * string-to-string attribute map and passing it with an event name to Localytics.tagEvent.
 * Booleans and numbers are turned into text with String.valueOf, so they arrive as "true", "false"
 * or decimal digits. Single-attribute events go through createSingleAttribute or
 * reportSingleMethodEvent, which wrap one pair in an immutable singleton map. The nested Screen
 * enum maps screens to event strings, and reportScreenNavigation uses it to pick which "method"
 * event to send for a move between two screens.
 */
package by.solledex.core.reporting;

import com.localytics.android.Localytics;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class LocalyticsReporting {

    /**
     * The private constructor keeps the class from being instantiated; every member is static.
     */
    private LocalyticsReporting() {
    }


    public static void reportAppLaunch(boolean loggedIn) {
        // The boolean is boxed and turned into "true" or "false" by createSingleAttribute.
        Map<String, String> attributes = createSingleAttribute("logged_in", loggedIn);
        Localytics.tagEvent("app_launch", attributes);
    }


    public static void reportAppStart(String method) {
        reportSingleMethodEvent("app_start", method);
    }


    public static void reportAccountCreate(String method, boolean error) {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("method", method);
        // The boolean is stored as "true" or "false" under "error_message", not as a message text.
        attributes.put("error_message", String.valueOf(error));
        Localytics.tagEvent("account_create", attributes);
    }


    public static void reportAccountSignIn(String method) {
        reportSingleMethodEvent("account_sign_in", method);
    }


    public static void reportAccountVerification(String method, boolean resendCode, boolean wrongVerificationCode) {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("method", method);
        attributes.put("resend_code", String.valueOf(resendCode));
        attributes.put("wrong_verification_code", String.valueOf(wrongVerificationCode));
        Localytics.tagEvent("account_verification", attributes);
    }


    /**
     * Every parameter, counts and flags alike, is sent as text in one event; for example
     * cardsAdded 2 and pushEnabled false give "cards_added"="2" and "push_enabled"="false".
     */
    public static void reportAccountCreateSummary(String method, int cardsAdded, int banksAdded, boolean visaAdded, boolean discoverAdded,
            boolean masterCardAdded, boolean americanAdded, boolean jcbAdded, boolean pinCode, boolean ambientAlerts,
            boolean pushEnabled) {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("method", method);
        attributes.put("cards_added", String.valueOf(cardsAdded));
        attributes.put("banks_added", String.valueOf(banksAdded));
        attributes.put("visa_added", String.valueOf(visaAdded));
        attributes.put("discover_added", String.valueOf(discoverAdded));
        attributes.put("mastercard_added", String.valueOf(masterCardAdded));
        attributes.put("american_added", String.valueOf(americanAdded));
        attributes.put("jcb_added", String.valueOf(jcbAdded));
        attributes.put("pin_code", String.valueOf(pinCode));
        attributes.put("ambient_alerts", String.valueOf(ambientAlerts));
        attributes.put("push_enabled", String.valueOf(pushEnabled));
        Localytics.tagEvent("account_create_summary", attributes);
    }


    public static void reportWallet(String source, String destination) {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("source", source);
        attributes.put("destination", destination);
        Localytics.tagEvent("wallet", attributes);
    }


    public static void reportAddCardToWallet(String network, String cardId, boolean loggedIn) {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("network_selected", network);
        attributes.put("card_selected", cardId);
        // user_state holds "logged_in" when the flag is set and "onboarding" otherwise.
        attributes.put("user_state", (loggedIn) ? "logged_in" : "onboarding");
        Localytics.tagEvent("add_card_to_wallet", attributes);
    }


    public static void reportCardAdded(boolean additionalCard, boolean loggedIn) {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("additional_card", String.valueOf(additionalCard));
        attributes.put("user_state", (loggedIn) ? "logged_in" : "onboarding");
    }


    public static void reportAddBankToWallet(String bankName, String bankId) {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("bank_name", bankName);
        attributes.put("bank_id", bankId);
        Localytics.tagEvent("add_bank_to_wallet", attributes);
    }


    public static void reportBankConnected(String bankName, String bankId) {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("bank_name", bankName);
        attributes.put("bank_id", bankId);
        Localytics.tagEvent("bank_connected", attributes);
    }


    public static void reportCardLinked(String cardName, String cardId, String bankName, String bankId) {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("card_name", cardName);
        attributes.put("card_id", cardId);
        attributes.put("bank_name", bankName);
        attributes.put("bank_id", bankId);
        Localytics.tagEvent("card_linked", attributes);
    }


    /**
     * Tags the event with no attributes at all.
     */
    public static void reportCardIgnore() {
        Localytics.tagEvent("card_ignore");
    }


    /**
     * Only a source of HOME, NEARBY, ONLINE or CATEGORY sends an event, named after the source,
     * with the destination's string as its "method"; for example NEARBY to WALLET tags
     * "best_card_nearby" with method "menu_wallet". Any other source sends nothing. A null source
     * throws NullPointerException from the switch, and for the four handled sources a null
     * destination does too.
     */
    public static void reportScreenNavigation(Screen source, Screen destination) {
        switch (source) {
            case HOME:
                reportHome(destination.value);
                break;
            case NEARBY:
                reportBestCardNearby(destination.value);
                break;
            case ONLINE:
                reportBestCardOnline(destination.value);
                break;
            case CATEGORY:
                reportBestCardCategory(destination.value);
                break;
            default:
                break;
        }
    }


    public static void reportHome(String method) {
        reportSingleMethodEvent("home", method);
    }


    public static void reportBestCard(String destination) {
        Localytics.tagEvent("best_card", createSingleAttribute("destination", destination));
    }


    public static void reportBestCardNearby(String method) {
        reportSingleMethodEvent("best_card_nearby", method);
    }


    public static void reportBestCardOnline(String method) {
        reportSingleMethodEvent("best_card_online", method);
    }


    public static void reportBestCardCategory(String method) {
        reportSingleMethodEvent("best_card_category", method);
    }


    /**
     * The int is boxed and turned into digits, so card id 42 is sent as "card"="42".
     */
    public static void reportTrackerBonusNew(int cardId) {
        Localytics.tagEvent("tracker_bonus_new", createSingleAttribute("card", cardId));
    }


    public static void reportSpendMonitor() {
        Localytics.tagEvent("spend_monitor");
    }


    public static void reportSpendMonitorTransaction() {
        Localytics.tagEvent("spend_monitor_transaction");
    }


    public static void reportSpendMonitorEditsCategory(String current, String updated) {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("current", current);
        attributes.put("updated", updated);
        Localytics.tagEvent("spend_monitor_edits_category", attributes);
    }


    public static void reportSpendMonitorEditsMerchant() {
        Localytics.tagEvent("spend_monitor_edits_merchant");
    }


    public static void reportSearchResults(String method) {
        reportSingleMethodEvent("search_results", method);
    }


    public static void reportSubmitTicket(String type) {
        Localytics.tagEvent("submit_ticket", createSingleAttribute("type", type));
    }


    public static void reportLogOut() {
        Localytics.tagEvent("log_out");
    }


    /**
     * The category id goes under the key "type", as digits.
     */
    public static void reportAmbientAlertFired(int categoryId) {
        Localytics.tagEvent("ambient_alert_fired", createSingleAttribute("type", categoryId));
    }


    public static void reportAmbientAlertOpened(String method) {
        reportSingleMethodEvent("ambient_alert_opened", method);
    }


    public static void reportAmbientAlertApp(boolean acceptPermission) {
        Localytics.tagEvent("ambient_alert_app", createSingleAttribute("accept_permission", acceptPermission));
    }


    public static void reportLocationServicesApp(boolean acceptPermission) {
        Localytics.tagEvent("location_services_app", createSingleAttribute("accept_permission", acceptPermission));
    }


    /**
     * The method string goes in unchanged, null included, under the key "method" in an immutable
     * one-entry map; reportHome, reportSearchResults and the other single-method reports go
     * through here.
     */
    public static void reportSingleMethodEvent(String tag, String method) {
        Localytics.tagEvent(tag, Collections.singletonMap("method", method));
    }


    /**
     * String.valueOf(Object) turns the value into text: true becomes "true", 7 becomes "7", and
     * null becomes the four-letter string "null". The returned map is immutable, so callers cannot
     * add more attributes to it.
     */
    public static Map<String, String> createSingleAttribute(String key, Object value) {
        return Collections.singletonMap(key, String.valueOf(value));
    }


    /**
     * Each constant carries the string sent as the "method" attribute when it is the destination
     * in reportScreenNavigation; only the first four also serve as sources that trigger an event.
     */
    public static enum Screen {
        HOME("home"), NEARBY("best_card_nearby"), ONLINE("best_card_online"),
        CATEGORY("best_card_category"),
        BEST_CARD("menu_best_card"), SPEND_MONITOR("menu_spend_monitor"),
        BLOG("menu_wallaby_way"), WALLET("menu_wallet"),
        SETTINGS("menu_settings_and_help"), NOTIFICATIONS("notification_center");



        /**
         * Read directly by the enclosing class, which Java allows for private members of a nested
         * type; set once by the constructor.
         */
        private String value;

        Screen(String value) {
            this.value = value;
        }


    }

}
