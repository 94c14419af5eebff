/*
 * Shared constants: integer codes for login states, string keys that tag messages and stored
 * values, list sizes and durations, and one color's RGB components. Nothing here holds state.
 * Callers compare against these values, so changing a value breaks any matching that still uses
 * the old one.
 */
package by.solledex.core.other;

public class ActivityConst {

    //ACTIVITIES
    //log in
    public static final int NEW_USER = 1;
    public static final int RETURNING_USER = 2;
    public static final int SIGNED_IN_USER = 3;
    public static final int RECONFIRM_USER = 4;
    public static final int CONFIRMED_USER = 5;
    public static final int VERIFYING_USER = 6;


    //general consts
    public static final String MSG_NETWORK_CARDS = "NETWORK_CARDS";
    public static final String MSG_MERCHANT = "MERCHANT";
    public static final String MSG_UTILIZATION = "UTILIZATION";
    public static final String MSG_CATEGORIES = "CATEGORIES";
    public static final String MSG_BILLS = "BILLS";
    public static final String MSG_BANK_STRING_JSON_OBJ = "BANK_STRING_JSON_OBJ";
    public static final String MSG_BUNDLE_OBJ = "BUNDLE_OBJ";
    public static final String MSG_JSON_OBJ = "JSON_OBJ";
    public static final String MSG_CARDS_WALLET = "CARDS";
    public static final String MSG_REWARDS = "REWARDS";
    public static final String MSG_SPENDING = "SPENDING";
    public static final String MSG_SPEND_MONITOR = "SPEND_MONITOR";
    public static final String MSG_USER_BANKS = "USER_BANKS";
    public static final String MSG_USER_BANKS_AND_CARDS = "USER_BANKS_AND_CARDS";
    public static final String MSG_AUTH_VERIFIED = "VERIFIED";



    public static final String MSG_TRANSACTIONS = "TRANSACTIONS";
    public static final String MSG_TRANSACTIONS_MISSED_ONLY = "TRANSACTIONS_MISSED_ONLY";

    public static final String MSG_SUSPICIOUS_TX = "SUSPICIOUS_TX";
    public static final String MSG_SPEND_ALERTS = "SPENDING_ALERTS";
    public static final String MSG_WALLET = "WALLET";
    public static final String MSG_WIDGET = "WIDGET";
    public static final String MSG_CARD_DETAILS = "CARD_DETAILS";
    public static final String MSG_SUMMARY_LIST = "SUMMARY_LIST";
    /**
     * Unlike most keys here, this value keeps the MSG_ prefix. MSG_ONLINE_JSON, MSG_NEARBY_JSON,
     * MSG_CARD_JSON and MSG_NO_BANKS_CONNECTED do the same.
     */
    public static final String MSG_CATEGORY_JSON = "MSG_CATEGORY_JSON";
    public static final String MSG_FRAGMENT = "FRAGMENT";
    public static final String FRAG_TYPE = "activity_type";
    public static final String MSG_NEW_BANKS = "NEW_BANKS";
    public static final String MSG_NOTIFICATIONS = "NOTIFICATIONS";
    public static final String MSG_CLEAR_CACHE = "CLEAR_CACHE";
    public static final String MSG_LIMIT = "LIMIT";
    public static final String MERCHANT_ID = "MERCHANT_ID";


    /**
     * Key names for the PIN timestamp, flag and salt; renaming a value would no longer match
     * entries written under the old name.
     */
    public static final String PIN_TIMESTAMP = "pin_timestamp";
    public static final String PIN_FLAG = "pin";
    public static final String PIN_SALT = "salt";

    /**
     * Parsed at class load, so unlike the other int constants this is not a compile-time constant:
     * it is not inlined into callers and cannot be a switch case label.
     */
    public static final int LIST_SIZE_DEFAULT = Integer.parseInt("30");
    public static final int HIGHLIGHT_DURATION = 2000;
    public static final int ANIMATION_DURATION = 1000;
    public static final int LIST_SIZE_WIDGET = 3;

   public static final String MSG_ONLINE_JSON = "MSG_ONLINE_JSON";
    public static final String MSG_NEARBY_JSON = "MSG_NEARBY_JSON";
    public static final String MSG_ONLINE = "ONLINE";
    public static final String MSG_NEARBY = "NEARBY";
    public static final String MSG_VENUE_ENDPOINT = "VENUE_ENDPOINT";
    public static final String MSG_BEST_CARD = "BEST_CARD";
    public static final String MSG_CARD_JSON = "MSG_CARD_JSON";
    public static final String MSG_NO_BANKS_CONNECTED = "MSG_NO_BANKS_CONNECTED";
    public static final String MSG_NOT_HERE = "NOT_HERE";

    /**
     * Red, green and blue components of one color, each within 0 to 255.
     */
    public static final int TOMATO_R = 238;
    public static final int TOMATO_G = 78;
    public static final int TOMATO_B = 34;
    public static final int OPAQUE = 1;
}
