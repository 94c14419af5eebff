/*
 * Stand-in for the app's REST server (its state and rules), written from the client's calls and
 * parsers alone. ApiServer routes each HTTPS call here; everything is kept in memory and starts
 * from seed.json.
 */
package apistub;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Store {
    static final String HOST = "https://api.appvendor.example/";
    static final long DAY = TimeUnit.DAYS.toMillis(1);
    static final int TOKEN_SECONDS = 3600;

    /** An answer the client treats as failed, with the status it expects for that case. */
    static final class Fail extends RuntimeException {
        final int status;
        final String error;

        Fail(int status, String message) {
            this(status, status == 401 ? "unauthorized" : status == 404 ? "not_found" : "invalid_request", message);
        }

        Fail(int status, String error, String message) {
            super(message);
            this.status = status;
            this.error = error;
        }
    }

    static final class Customer {
        String id, loginType, login;
        final List<WalletCard> cards = new ArrayList<>();
        final List<CustBank> banks = new ArrayList<>();
        final List<Bonus> bonuses = new ArrayList<>();
        final List<JSONObject> alerts = new ArrayList<>();
        final Map<Integer, Double> unitValues = new HashMap<>();
        JSONArray widgets = new JSONArray(), categories = new JSONArray(), notifications = new JSONArray();
        int recipe;
    }

    static final class WalletCard {
        long id, created;
        int priority;
        JSONObject card;
        Account account;
        CustBank bank;
        final JSONObject custom = new JSONObject();
        final JSONObject tiers = new JSONObject();
        final Set<Long> options = new HashSet<>();
    }

    static final class CustBank {
        String id, username;
        JSONObject bank, login;
        Map<String, String> credentials;
        int status;
        boolean seen, verified;
        JSONObject challenge;
        long updated;
        final List<Account> accounts = new ArrayList<>();
    }

    static final class Account {
        String id;
        JSONObject seed;
        int status = 1;
        long updated;
        final List<Txn> txns = new ArrayList<>();
    }

    static final class Txn {
        long id, posted;
        double amount;
        int status, category, overrideStatus, overrideCategory = -1;
        String payee, overrideMerchant;
        Account account;
    }

    static final class Bonus {
        long id, start;
        WalletCard card;
        JSONObject offer;
    }

    private final JSONObject seed;
    private final Random random = new Random();
    private final Map<String, Customer> customers = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Customer> accessTokens = new HashMap<>();
    private final Map<String, Long> accessExpiry = new HashMap<>();
    private final Map<String, Customer> refreshTokens = new HashMap<>();
    private final List<JSONObject> tickets = new ArrayList<>();
    private long nextId = 1000;

    Store(JSONObject seed) {
        this.seed = seed;
    }

    /** Wall-clock time, read through Date like the app's Util.now(). */
    static long now() {
        return new Date().getTime();
    }

    // ---------------------------------------------------------------- OAuth

    synchronized String codeFor(String login) {
        return codes.get(key(login));
    }

    JSONObject token(Map<String, String> form) throws JSONException {
        String grant = String.valueOf(form.get("grant_type"));
        String type = form.containsKey("mobile") ? "mobile" : form.containsKey("google") ? "google" : "email";
        String login = form.get(type);
        if (grant.equals("refresh_token")) {
            Customer c = refreshTokens.get(String.valueOf(form.get("refresh_token")));
            if (c == null) {
                throw new Fail(401, "invalid_grant", "Invalid refresh token: " + form.get("refresh_token"));
            }
            return issue(c, form.get("refresh_token"));
        }
        if (login == null || login.trim().isEmpty()) {
            throw new Fail(401, "No email or mobile given.");
        }
        if (grant.equals("confirm_code") && !form.containsKey("code")) {
            String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
            codes.put(key(login), code);
            System.out.println("[apistub] verification code for " + login + ": " + code);
            return new JSONObject().put("message", "A code was sent to " + login);
        }
        if (grant.equals("confirm_code")) {
            if (!String.valueOf(form.get("code")).equals(codes.get(key(login)))) {
                throw new Fail(401, "Invalid code.");
            }
            codes.remove(key(login));
        } else if (!grant.equals("google") || form.get("code") == null || form.get("code").isEmpty()) {
            throw new Fail(401, "Unsupported grant or missing Google code.");
        }
        Customer c = customers.get(key(login));
        if (c == null) {
            c = newCustomer(type, login);
        }
        return issue(c, null);
    }

    private JSONObject issue(Customer c, String refresh) throws JSONException {
        String access = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        if (refresh == null) {
            refresh = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            refreshTokens.put(refresh, c);
        }
        accessTokens.put(access, c);
        accessExpiry.put(access, now() + TOKEN_SECONDS * 1000L);
        return new JSONObject().put("access_token", access).put("token_type", "bearer")
                .put("refresh_token", refresh).put("expires_in", TOKEN_SECONDS).put("scope", "read write");
    }

    /** A fresh access token of the customer with this email or mobile number, made if new. */
    String tokenFor(String login) throws JSONException {
        Customer c = customers.get(key(login));
        if (c == null) {
            c = newCustomer(login.contains("@") ? "email" : "mobile", login);
        }
        return issue(c, null).getString("access_token");
    }

    /** The customer whose unexpired access token this is, or null. */
    Customer customer(String accessToken) {
        Long expiry = accessExpiry.get(accessToken);
        return expiry != null && expiry > now() ? accessTokens.get(accessToken) : null;
    }

    private static String key(String login) {
        return login.trim().toLowerCase(Locale.US);
    }

    private Customer newCustomer(String type, String login) throws JSONException {
        Customer c = new Customer();
        c.id = String.valueOf(++nextId);
        c.loginType = type;
        c.login = login.trim();
        JSONArray widgets = seed.getJSONArray("widgets");
        for (int i = 0; i < widgets.length(); i++) {
            JSONObject w = widgets.getJSONObject(i);
            c.widgets.put(new JSONObject().put("app_screen_id", w.getInt("id")).put("name", w.getString("name"))
                    .put("position", i + 1).put("status", 1));
        }
        JSONArray cats = seed.getJSONArray("categories");
        for (int i = 0; i < cats.length(); i++) {
            JSONObject cat = cats.getJSONObject(i);
            c.categories.put(new JSONObject().put("name", cat.getString("name")).put("position", i + 1).put("status", 1)
                    .put("transaction_category_id", cat.getInt("id")).put("image_url", img("category-" + cat.getInt("id"))));
        }
        JSONArray groups = seed.getJSONArray("notify_groups");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject g = groups.getJSONObject(i);
            c.notifications.put(new JSONObject().put("notify_group_type_id", g.getInt("id")).put("name", g.getString("name"))
                    .put("alert_flag", g.getBoolean("alert")).put("email_flag", g.getBoolean("email"))
                    .put("alert_status", g.getBoolean("alert")).put("email_status", false));
        }
        alert(c, "Welcome! Add your cards to see the best one to use everywhere.");
        customers.put(key(login), c);
        return c;
    }

    JSONObject customerMap(Customer c) throws JSONException {
        return new JSONObject().put("customerId", c.id).put(c.loginType, c.login);
    }

    // ---------------------------------------------------------------- catalog

    static String img(String name) {
        return HOST + "static/img/" + name + ".png";
    }

    private JSONObject find(String list, String id) throws JSONException {
        return find(list, "id", id);
    }

    /** The first item of the seed list whose field has this value, or null. */
    private JSONObject find(String list, String field, Object value) throws JSONException {
        JSONArray items = seed.getJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString(field).equals(String.valueOf(value))) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject need(String list, String id) throws JSONException {
        JSONObject item = find(list, id);
        if (item == null) {
            throw new Fail(404, "No such item in " + list + ": " + id);
        }
        return item;
    }

    private String categoryName(int id) throws JSONException {
        JSONObject cat = find("categories", String.valueOf(id));
        return cat == null ? null : cat.getString("name");
    }

    JSONArray networks() throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray networks = seed.getJSONArray("networks");
        for (int i = 0; i < networks.length(); i++) {
            JSONObject n = networks.getJSONObject(i);
            out.put(new JSONObject().put("ccNetworkId", n.getInt("id")).put("network", n.getString("name"))
                    .put("imageUrl", img("network-" + n.getInt("id"))));
        }
        return out;
    }

    /** v4/cards: one card by id, or those matching network, bank and name or first digits. */
    JSONArray cards(Map<String, String> query) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray cards = seed.getJSONArray("cards");
        String q = query.containsKey("q") ? query.get("q").trim().toLowerCase(Locale.US) : null;
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 100;
        for (int i = 0; i < cards.length() && out.length() < limit; i++) {
            JSONObject card = cards.getJSONObject(i);
            boolean match = (!query.containsKey("id") || card.getString("id").equals(query.get("id")))
                    && (!query.containsKey("network_id") || String.valueOf(card.getInt("network")).equals(query.get("network_id")))
                    && (!query.containsKey("bank_id") || card.getString("bank").equals(query.get("bank_id")))
                    && (q == null || card.getString("name").toLowerCase(Locale.US).contains(q) || binMatches(card, q));
            if (match) {
                out.put(cardV4(card));
            }
        }
        return out;
    }

    private static boolean binMatches(JSONObject card, String q) throws JSONException {
        if (!q.matches("[0-9]+")) {
            return false;
        }
        JSONArray bins = card.getJSONArray("bins");
        for (int i = 0; i < bins.length(); i++) {
            if (bins.getString(i).startsWith(q) || q.startsWith(bins.getString(i))) {
                return true;
            }
        }
        return false;
    }

    private JSONObject bankJson(JSONObject bank) throws JSONException {
        return new JSONObject().put("id", bank.getString("id")).put("name", bank.getString("name"))
                .put("image_url", img("bank-" + bank.getString("id"))).put("update_time", 0);
    }

    private JSONObject cardV4(JSONObject card) throws JSONException {
        JSONObject network = need("networks", String.valueOf(card.getInt("network")));
        JSONArray types = new JSONArray();
        JSONArray cardTypes = card.getJSONArray("card_types");
        for (int i = 0; i < cardTypes.length(); i++) {
            JSONObject t = cardTypes.getJSONObject(i);
            types.put(new JSONObject().put("id", t.getString("id")).put("name", t.getString("name"))
                    .put("image_url", img("feature-" + t.getString("id"))));
        }
        JSONArray units = new JSONArray();
        JSONArray cardUnits = card.getJSONArray("units");
        for (int i = 0; i < cardUnits.length(); i++) {
            JSONObject u = cardUnits.getJSONObject(i);
            units.put(new JSONObject().put("id", String.valueOf(u.getInt("id"))).put("name", u.getString("name"))
                    .put("type_id", u.getInt("type")).put("image_url", img("unit-" + u.getInt("id")))
                    .put("value", u.getDouble("value")).put("update_time", 0).put("category", "")
                    .put("transferable_reward_units", 0));
        }
        JSONObject bonus = find("bonus_offers", "offer", card.getInt("offer"));
        return new JSONObject().put("id", card.getString("id")).put("name", card.getString("name"))
                .put("image_url", img("card-" + card.getString("id"))).put("reward_type_id", card.getInt("reward_type"))
                .put("description", card.getString("description")).put("description_bank", card.getString("description"))
                .put("apr_description", card.getDouble("apr") + "% variable APR")
                .put("apr_purchase_low", card.getDouble("apr")).put("apr_purchase_middle", card.getDouble("apr"))
                .put("apr_purchase_high", card.getDouble("apr") + 5).put("apr_balance_transfer", card.getDouble("apr"))
                .put("apr_cash_advance", card.getDouble("apr") + 10).put("fee_balance_transfer", 3).put("fee_cash_advance", 5)
                .put("fee_late_payment", 39)
                .put("fee_annual", card.getDouble("fee_annual")).put("fee_first_year", card.getDouble("fee_annual"))
                .put("fee_international", card.getDouble("fee_intl"))
                .put("bonus_signup_description", bonus == null ? "" : bonus.getString("extended"))
                .put("bonus_signup_description_short", bonus == null ? "" : bonus.getString("description"))
                .put("bonus_signup_value", bonus == null ? 0 : bonus.getInt("amount"))
                .put("bonus_signup_period", bonus == null ? 0 : bonus.getInt("days"))
                .put("update_time", 0)
                .put("bank", bankJson(need("banks", card.getString("bank"))))
                .put("network", new JSONObject().put("id", network.getInt("id")).put("name", network.getString("name"))
                        .put("image_url", img("network-" + network.getInt("id"))))
                .put("card_types", types).put("reward_units", units);
    }

    JSONArray banks(int limit) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray banks = seed.getJSONArray("banks");
        for (int i = 0; i < banks.length() && i < limit; i++) {
            out.put(bankJson(banks.getJSONObject(i)));
        }
        return out;
    }

    JSONArray searchBanks(String q) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray banks = seed.getJSONArray("banks");
        for (int i = 0; i < banks.length(); i++) {
            JSONObject b = banks.getJSONObject(i);
            if (q == null || b.getString("name").toLowerCase(Locale.US).contains(q.trim().toLowerCase(Locale.US))) {
                out.put(new JSONObject().put("bank_id", b.getString("id")).put("cc_provider_name", b.getString("name"))
                        .put("provider_image_url", img("bank-" + b.getString("id"))).put("update_time", 0)
                        .put("source_id", b.optInt("source", 2)));
            }
        }
        return out;
    }

    /** The bank's logins, or the one with loginId. */
    JSONArray logins(String bankId, String loginId) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray logins = need("banks", bankId).getJSONArray("logins");
        for (int i = 0; i < logins.length(); i++) {
            JSONObject l = logins.getJSONObject(i);
            if (loginId == null || l.getString("id").equals(loginId)) {
                JSONArray keys = new JSONArray();
                JSONArray seedKeys = l.getJSONArray("keys");
                for (int k = 0; k < seedKeys.length(); k++) {
                    keys.put(new JSONObject().put("name", seedKeys.getJSONObject(k).getString("name"))
                            .put("display_flag", true).put("display_order", k)
                            .put("mask", seedKeys.getJSONObject(k).optBoolean("mask")));
                }
                out.put(new JSONObject().put("id", l.getString("id")).put("status", 1).put("type_id", 2)
                        .put("name", l.getString("name")).put("url", l.getString("url"))
                        .put("image_url", img("bank-" + bankId)).put("keys", keys));
            }
        }
        if (loginId != null && out.length() == 0) {
            throw new Fail(404, "No such bank login " + loginId);
        }
        return out;
    }

    JSONArray transactionCategories() throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray cats = seed.getJSONArray("categories");
        for (int i = 0; i < cats.length(); i++) {
            out.put(new JSONObject().put("transactionCategoryId", cats.getJSONObject(i).getInt("id"))
                    .put("name", cats.getJSONObject(i).getString("name")).put("display", 1));
        }
        return out;
    }

    JSONArray taxonomy() throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray tax = seed.getJSONArray("taxonomy");
        for (int i = 0; i < tax.length(); i++) {
            out.put(new JSONObject().put("categoryName", tax.getJSONObject(i).getString("name"))
                    .put("taxonomyCode", tax.getJSONObject(i).getString("code")));
        }
        return out;
    }

    /** The blog feed, newest first, one page of it. */
    JSONObject articles(JSONObject body) throws JSONException {
        List<JSONObject> all = new ArrayList<>();
        JSONArray seedArticles = seed.getJSONArray("articles");
        for (int i = 0; i < seedArticles.length(); i++) {
            all.add(seedArticles.getJSONObject(i));
        }
        Collections.sort(all, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return a.optInt("days_ago") - b.optInt("days_ago");
            }
        });
        int limit = body.optInt("limit", 25), page = body.optInt("page");
        JSONArray items = new JSONArray();
        for (int i = page * limit; i < all.size() && i < (page + 1) * limit; i++) {
            JSONObject a = all.get(i);
            JSONArray cats = new JSONArray();
            for (int k = 0; k < a.getJSONArray("categories").length(); k++) {
                cats.put(new JSONObject().put("category_id", a.getJSONArray("categories").getInt(k)));
            }
            items.put(new JSONObject().put("item_id", a.getString("id")).put("image_url", img("article-" + a.getString("id")))
                    .put("title", a.getString("title")).put("author", a.getString("author"))
                    .put("content_url", HOST + "static/blog/" + a.getString("id") + ".html")
                    .put("published_time", now() - a.getInt("days_ago") * DAY).put("categories", cats));
        }
        return new JSONObject().put("items", items);
    }

    String articlePage(String id) throws JSONException {
        JSONObject a = need("articles", id);
        return "<html><head><meta charset=\"utf-8\"><title>" + a.getString("title") + "</title></head><body><h1>"
                + a.getString("title") + "</h1><p>" + a.getString("author") + "</p><p>" + a.getString("body")
                + "</p></body></html>";
    }

    // ---------------------------------------------------------------- wallet cards

    private WalletCard walletCard(Customer c, long id) {
        for (WalletCard w : c.cards) {
            if (w.id == id) {
                return w;
            }
        }
        throw new Fail(404, "No such customer card " + id);
    }

    /** The wallet card for this card id, added if the wallet lacks it. */
    WalletCard addCard(Customer c, String cardId) throws JSONException {
        for (WalletCard w : c.cards) {
            if (w.card.getString("id").equals(cardId)) {
                return w;
            }
        }
        JSONObject card = find("cards", cardId);
        if (card == null) {
            throw new Fail(400, "No such card " + cardId);
        }
        WalletCard w = new WalletCard();
        w.id = ++nextId;
        w.created = now();
        w.card = card;
        w.priority = c.cards.size();
        JSONArray tiers = card.optJSONArray("tiers");
        for (int i = 0; tiers != null && i < tiers.length(); i++) {
            w.tiers.put(String.valueOf(tiers.getJSONObject(i).getLong("id")), 0);
        }
        c.cards.add(w);
        return w;
    }

    void addCards(Customer c, JSONArray ids) throws JSONException {
        for (int i = 0; i < ids.length(); i++) {
            if (find("cards", ids.getString(i)) == null) {
                throw new Fail(400, "No such card " + ids.getString(i));
            }
        }
        for (int i = 0; i < ids.length(); i++) {
            addCard(c, ids.getString(i));
        }
    }

    void removeCard(Customer c, long id) {
        WalletCard w = walletCard(c, id);
        c.cards.remove(w);
        for (Iterator<Bonus> it = c.bonuses.iterator(); it.hasNext(); ) {
            if (it.next().card == w) {
                it.remove();
            }
        }
        sortCards(c);
        for (int i = 0; i < c.cards.size(); i++) {
            c.cards.get(i).priority = i;
        }
    }

    void reorderCards(Customer c, JSONArray ids) throws JSONException {
        for (int i = 0; i < ids.length(); i++) {
            walletCard(c, ids.getLong(i)).priority = i;
        }
    }

    private static void sortCards(Customer c) {
        Collections.sort(c.cards, new Comparator<WalletCard>() {
            @Override
            public int compare(WalletCard a, WalletCard b) {
                return a.priority - b.priority;
            }
        });
    }

    JSONArray walletCards(Customer c) throws JSONException {
        sortCards(c);
        JSONArray out = new JSONArray();
        for (WalletCard w : c.cards) {
            out.put(cardV1(w));
        }
        return out;
    }

    JSONArray walletCardIds(Customer c) throws JSONException {
        JSONArray out = new JSONArray();
        for (WalletCard w : c.cards) {
            out.put(new JSONObject().put("card_id", w.card.getString("id")));
        }
        return out;
    }

    private JSONObject cardV1(WalletCard w) throws JSONException {
        JSONObject o = new JSONObject().put("id", w.id).put("priority", w.priority)
                .put("cc_offer_id", w.card.getInt("offer")).put("cc_offer_name", w.card.getString("name"))
                .put("cc_offer_image_url", img("card-" + w.card.getString("id"))).put("card_id", w.card.getString("id"))
                .put("cc_provider_name", need("banks", w.card.getString("bank")).getString("name"))
                .put("bank_id", w.card.getString("bank"));
        if (w.account != null) {
            o.put("provider_account_id", Long.parseLong(w.account.id));
        }
        return o;
    }

    JSONObject cardDetails(Customer c, long id) throws JSONException {
        WalletCard w = walletCard(c, id);
        JSONObject card = w.card;
        JSONObject o = cardV1(w).put("cc_offer_description", card.getString("description"))
                .put("cc_offer_reward_type_id", card.getInt("reward_type"))
                .put("provider_account_id", w.account == null ? 0 : Long.parseLong(w.account.id))
                .put("provider_login_id", w.bank == null ? 0 : Long.parseLong(w.bank.id));
        JSONObject snapshot = new JSONObject(w.custom.toString()).put("interest_rate", apr(w)).put("create_time", w.created);
        if (w.account != null) {
            JSONObject a = w.account.seed;
            snapshot.put("current_balance", a.getDouble("balance")).put("credit_limit", a.getDouble("limit"))
                    .put("statement_end_date", statementDay(w)).put("payment_due_date", nextDay(now(), dueDay(w)));
        }
        JSONArray tiers = new JSONArray();
        JSONArray seedTiers = card.optJSONArray("tiers");
        for (int i = 0; seedTiers != null && i < seedTiers.length(); i++) {
            JSONObject t = seedTiers.getJSONObject(i);
            tiers.put(new JSONObject().put("cc_offer_tier_id", t.getLong("id")).put("description", t.getString("description"))
                    .put("status", w.tiers.optInt(String.valueOf(t.getLong("id")))));
        }
        JSONArray rewardOptions = new JSONArray();
        JSONArray seedOptions = card.optJSONArray("reward_options");
        for (int i = 0; seedOptions != null && i < seedOptions.length(); i++) {
            JSONObject r = seedOptions.getJSONObject(i);
            JSONArray options = new JSONArray();
            for (int k = 0; k < r.getJSONArray("options").length(); k++) {
                JSONObject opt = r.getJSONArray("options").getJSONObject(k);
                String name = categoryName(opt.getInt("category"));
                options.put(new JSONObject().put("cc_offer_reward_option_id", opt.getLong("id")).put("name", name)
                        .put("description", r.getInt("reward") + "% on " + name).put("start_time", 0).put("end_time", 0)
                        .put("status", w.options.contains(opt.getLong("id")) ? 1 : 0));
            }
            rewardOptions.put(new JSONObject().put("cc_offer_reward_id", r.getLong("id")).put("reward", r.getInt("reward"))
                    .put("reward_type_id", card.getInt("reward_type")).put("description", r.getString("description"))
                    .put("min", r.getInt("min")).put("max", r.getInt("max")).put("options", options));
        }
        JSONArray units = new JSONArray();
        JSONArray seedUnits = card.getJSONArray("units");
        for (int i = 0; i < seedUnits.length(); i++) {
            JSONObject u = seedUnits.getJSONObject(i);
            units.put(new JSONObject().put("rewardUnitId", u.getInt("id")).put("ccProviderId", Long.parseLong(card.getString("bank")))
                    .put("name", u.getString("name")).put("rewardTypeId", u.getInt("type")).put("rewardCategoryId", "")
                    .put("imageUrl", img("unit-" + u.getInt("id"))).put("unitId", String.valueOf(u.getInt("id")))
                    .put("defaultUnitValue", u.getDouble("value")).put("version", 1).put("updateTime", 0));
        }
        return o.put("snapshot", snapshot).put("tiers", tiers).put("reward_options", rewardOptions)
                .put("custom_reward_units", units).put("metrics", metrics(c, w));
    }

    /** Spend per category, rewards earned and rewards missed on the card's linked account. */
    private JSONArray metrics(Customer c, WalletCard w) throws JSONException {
        JSONArray out = new JSONArray();
        if (w.account == null) {
            return out;
        }
        Map<Integer, Double> spend = new HashMap<>();
        double earned = 0, best = 0;
        for (Txn t : w.account.txns) {
            if (t.amount < 0 && t.overrideStatus != 2) {
                int cat = category(t);
                spend.put(cat, (spend.containsKey(cat) ? spend.get(cat) : 0) - t.amount);
                earned += -t.amount * rate(c, w, cat);
                best += -t.amount * rate(c, best(c, cat), cat);
            }
        }
        for (Map.Entry<Integer, Double> e : spend.entrySet()) {
            out.put(metric(1, "Spend", e.getValue()).put("transaction_category_id", e.getKey())
                    .put("transaction_category", e.getKey() > 0 ? categoryName(e.getKey()) : JSONObject.NULL));
        }
        out.put(metric(2, "Rewards earned", earned));
        out.put(metric(3, "Rewards missed", best - earned));
        return out;
    }

    private static JSONObject metric(int type, String description, double value) throws JSONException {
        return new JSONObject().put("type", type).put("description", description).put("interval_type", 3)
                .put("interval_description", "All time").put("value", round(value)).put("update_time", now());
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** Applies one of the card update bodies: reward unit, tiers or reward options. */
    void updateCard(Customer c, long id, JSONObject body) throws JSONException {
        WalletCard w = walletCard(c, id);
        if (body.has("custom_reward_unit_id")) {
            unit(w, body.getInt("custom_reward_unit_id"));
            w.custom.put("custom_reward_unit_id", body.getInt("custom_reward_unit_id"));
        }
        JSONArray tiers = body.optJSONArray("tiers");
        for (int i = 0; tiers != null && i < tiers.length(); i++) {
            String tier = String.valueOf(tiers.getJSONObject(i).getLong("cc_offer_tier_id"));
            if (!w.tiers.has(tier)) {
                throw new Fail(400, "No such tier " + tier);
            }
            w.tiers.put(tier, tiers.getJSONObject(i).getInt("status") == 1 ? 1 : 0);
        }
        JSONArray chosen = body.optJSONArray("reward_options");
        if (chosen != null) {
            Set<Long> known = new HashSet<>();
            JSONArray seedOptions = w.card.optJSONArray("reward_options");
            for (int i = 0; seedOptions != null && i < seedOptions.length(); i++) {
                JSONArray options = seedOptions.getJSONObject(i).getJSONArray("options");
                for (int k = 0; k < options.length(); k++) {
                    known.add(options.getJSONObject(k).getLong("id"));
                }
            }
            Set<Long> selected = new HashSet<>();
            for (int i = 0; i < chosen.length(); i++) {
                long option = chosen.getJSONObject(i).getLong("cc_offer_reward_option_id");
                if (!known.contains(option)) {
                    throw new Fail(400, "No such reward option " + option);
                }
                if (chosen.getJSONObject(i).optInt("status", 1) == 1) {
                    selected.add(option);
                }
            }
            w.options.clear();
            w.options.addAll(selected);
        }
    }

    /** v1/customer/bank/{login}/card/{account}: one card option of a linked card. */
    void updateCardOption(Customer c, long loginId, long accountId, JSONObject body) throws JSONException {
        for (WalletCard w : c.cards) {
            if (w.account != null && Long.parseLong(w.account.id) == accountId && Long.parseLong(w.bank.id) == loginId) {
                for (String key : new String[] {"min_days_from_close", "max_utilization_pct", "account_open_date",
                        "custom_apr", "custom_payment_due_day", "custom_statement_end_day"}) {
                    if (body.has(key)) {
                        w.custom.put(key, body.get(key));
                    }
                }
                return;
            }
        }
        throw new Fail(404, "No card linked to account " + accountId);
    }

    private static JSONObject unit(WalletCard w, int unitId) throws JSONException {
        JSONArray units = w.card.getJSONArray("units");
        for (int i = 0; i < units.length(); i++) {
            if (units.getJSONObject(i).getInt("id") == unitId) {
                return units.getJSONObject(i);
            }
        }
        throw new Fail(400, "No such reward unit " + unitId);
    }

    /** cardprogram/reward: the reward units of the offer, with the customer's own values. */
    JSONArray rewardValues(Customer c, int offer) throws JSONException {
        JSONObject card = find("cards", "offer", offer);
        JSONArray units = card == null ? new JSONArray() : card.getJSONArray("units");
        if (units.length() == 0) {
            throw new Fail(404, "No reward units for offer " + offer);
        }
        JSONArray out = new JSONArray();
        for (int k = 0; k < units.length(); k++) {
            JSONObject u = units.getJSONObject(k);
            Double own = c.unitValues.get(u.getInt("id"));
            out.put(new JSONObject().put("rewardUnitId", u.getInt("id")).put("name", u.getString("name"))
                    .put("defaultUnitValue", u.getDouble("value"))
                    .put("overrideUnitValue", own == null ? JSONObject.NULL : own));
        }
        return out;
    }

    void setRewardValue(Customer c, int unitId, double value) throws JSONException {
        boolean known = false;
        JSONArray cards = seed.getJSONArray("cards");
        for (int i = 0; i < cards.length(); i++) {
            JSONArray units = cards.getJSONObject(i).getJSONArray("units");
            for (int k = 0; k < units.length(); k++) {
                known |= units.getJSONObject(k).getInt("id") == unitId;
            }
        }
        if (!known || value < 0 || value >= 1) {
            throw new Fail(400, "Bad reward value for unit " + unitId);
        }
        c.unitValues.put(unitId, value);
    }

    // ---------------------------------------------------------------- rates and ranking

    /** Dollars of reward per dollar spent in the category, with the customer's choices. */
    private double rate(Customer c, WalletCard w, int category) throws JSONException {
        JSONObject rates = w.card.getJSONObject("rates");
        double units = rates.optDouble(String.valueOf(category), rates.optDouble("base", 0));
        JSONArray rewardOptions = w.card.optJSONArray("reward_options");
        for (int i = 0; rewardOptions != null && i < rewardOptions.length(); i++) {
            JSONArray options = rewardOptions.getJSONObject(i).getJSONArray("options");
            for (int k = 0; k < options.length(); k++) {
                if (w.options.contains(options.getJSONObject(k).getLong("id"))
                        && options.getJSONObject(k).getInt("category") == category) {
                    units = Math.max(units, rewardOptions.getJSONObject(i).getInt("reward"));
                }
            }
        }
        JSONArray cardUnits = w.card.getJSONArray("units");
        if (cardUnits.length() == 0) {
            return 0;
        }
        JSONObject unit = w.custom.has("custom_reward_unit_id") ? unit(w, w.custom.getInt("custom_reward_unit_id"))
                : cardUnits.getJSONObject(0);
        Double own = c.unitValues.get(unit.getInt("id"));
        return units * (own != null ? own : unit.getDouble("value"));
    }

    private String rewardText(Customer c, WalletCard w, int category) throws JSONException {
        double perDollar = rate(c, w, category);
        if (perDollar == 0) {
            return "No rewards";
        }
        JSONObject rates = w.card.getJSONObject("rates");
        double units = rates.optDouble(String.valueOf(category), rates.optDouble("base", 0));
        String where = category > 0 && rates.has(String.valueOf(category)) ? " on " + categoryName(category) : " on all purchases";
        String cents = format(round(perDollar * 100));
        return w.card.getInt("reward_type") == 1 ? cents + "% cash back" + where
                : format(units) + "x " + w.card.getJSONArray("units").getJSONObject(0).getString("name") + where
                + " (about " + cents + "%)";
    }

    private static String format(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private double apr(WalletCard w) throws JSONException {
        double own = w.custom.optDouble("custom_apr", 0);
        return own > 0 ? own : w.card.getDouble("apr");
    }

    private int statementDay(WalletCard w) throws JSONException {
        int own = w.custom.optInt("custom_statement_end_day");
        return own > 0 ? own : w.account == null ? 0 : w.account.seed.getInt("statement_day");
    }

    private int dueDay(WalletCard w) throws JSONException {
        int own = w.custom.optInt("custom_payment_due_day");
        return own > 0 ? own : w.account == null ? 0 : w.account.seed.getInt("due_day");
    }

    /** Midnight of the first day on or after from whose day of the month is day. */
    private static long nextDay(long from, int day) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(from);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        while (cal.get(Calendar.DAY_OF_MONTH) != day && day > 0) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return cal.getTimeInMillis();
    }

    /** Whether the customer's own limits (days before closing, utilization) advise against the card. */
    private boolean held(WalletCard w) throws JSONException {
        int minDays = w.custom.optInt("min_days_from_close");
        if (minDays > 0 && statementDay(w) > 0 && nextDay(now(), statementDay(w)) - now() < minDays * DAY) {
            return true;
        }
        double maxPct = w.custom.optDouble("max_utilization_pct", 0);
        return maxPct > 0 && w.account != null
                && Math.abs(w.account.seed.getDouble("balance")) / w.account.seed.getDouble("limit") >= maxPct;
    }

    /** The customer's cards in the order of the selected recipe for a purchase in the category. */
    private List<WalletCard> ranked(final Customer c, final int category) throws JSONException {
        final Map<WalletCard, Double> key = new HashMap<>();
        for (WalletCard w : c.cards) {
            double rate = rate(c, w, category);
            double k;
            switch (c.recipe) {
                case 3: // minimize interest
                    k = -apr(w) + rate / 1000;
                    break;
                case 4: // maximize cash flow: the longest wait until the statement closes
                    k = (statementDay(w) > 0 ? (nextDay(now(), statementDay(w)) - now()) / (double) DAY : -1) + rate;
                    break;
                case 2: // maximize rewards
                    k = rate;
                    break;
                default: // smart choices: rewards, minding the customer's own limits
                    k = rate - (held(w) ? 1000 : 0) - apr(w) / 100000;
            }
            key.put(w, k);
        }
        List<WalletCard> out = new ArrayList<>(c.cards);
        Collections.sort(out, new Comparator<WalletCard>() {
            @Override
            public int compare(WalletCard a, WalletCard b) {
                return Double.compare(key.get(b), key.get(a));
            }
        });
        return out;
    }

    private WalletCard best(Customer c, int category) throws JSONException {
        WalletCard best = null;
        for (WalletCard w : c.cards) {
            if (best == null || rate(c, w, category) > rate(c, best, category)) {
                best = w;
            }
        }
        return best;
    }

    private JSONArray rankJson(Customer c, int category) throws JSONException {
        JSONArray out = new JSONArray();
        List<WalletCard> ranked = ranked(c, category);
        for (int i = 0; i < ranked.size(); i++) {
            WalletCard w = ranked.get(i);
            double fee = w.card.getDouble("fee_intl");
            out.put(new JSONObject().put("recipeRank", i).put("networkId", w.card.getInt("network"))
                    .put("cardName", w.card.getString("name")).put("imageLink", img("card-" + w.card.getString("id")))
                    .put("matchingRewardDescription", rewardText(c, w, category))
                    .put("foreignTxnSurcharge", fee > 0 ? format(fee) + "% foreign transaction fee" : "No foreign transaction fee"));
        }
        return out;
    }

    JSONArray recipes(Customer c) throws JSONException {
        JSONArray out = new JSONArray();
        for (int id = 1; id <= 5; id++) {
            out.put(new JSONObject().put("cardRecipeId", id).put("customerToCardRecipe", id == c.recipe
                    ? new JSONObject().put("customerId", c.id).put("cardRecipeId", id) : JSONObject.NULL));
        }
        return out;
    }

    void selectRecipe(Customer c, int id) {
        if (id < 1 || id > 5) {
            throw new Fail(400, "No such recipe " + id);
        }
        c.recipe = id;
    }

    // ---------------------------------------------------------------- best card: categories, merchants, venues

    void orderCategories(Customer c, JSONArray posted) throws JSONException {
        for (int i = 0; i < posted.length(); i++) {
            JSONObject p = posted.getJSONObject(i);
            for (int k = 0; k < c.categories.length(); k++) {
                JSONObject own = c.categories.getJSONObject(k);
                if (own.getInt("transaction_category_id") == p.getInt("transaction_category_id")) {
                    own.put("position", p.getInt("position")).put("status", p.optInt("status", own.getInt("status")));
                }
            }
        }
        List<JSONObject> list = new ArrayList<>();
        for (int k = 0; k < c.categories.length(); k++) {
            list.add(c.categories.getJSONObject(k));
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return a.optInt("position") - b.optInt("position");
            }
        });
        c.categories = new JSONArray(list);
    }

    JSONArray categoryOffers(Customer c) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < c.categories.length(); i++) {
            JSONObject cat = c.categories.getJSONObject(i);
            out.put(new JSONObject().put("name", cat.getString("name"))
                    .put("customerCcRank", rankJson(c, cat.getInt("transaction_category_id"))));
        }
        return out;
    }

    JSONArray merchants(Customer c, String name, int max, String id) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray merchants = seed.getJSONArray("merchants");
        for (int i = 0; i < merchants.length() && out.length() < max; i++) {
            JSONObject m = merchants.getJSONObject(i);
            if ((id == null || m.getString("id").equals(id))
                    && (name == null || m.getString("name").toLowerCase(Locale.US).contains(name.trim().toLowerCase(Locale.US)))) {
                out.put(new JSONObject().put("id", m.getString("id")).put("name", m.getString("name"))
                        .put("imageUrl", img("merchant-" + m.getString("id")))
                        .put("customerCcRank", rankJson(c, m.getInt("category"))));
            }
        }
        if (id != null && out.length() == 0) {
            throw new Fail(404, "No such merchant " + id);
        }
        return out;
    }

    private JSONObject venueJson(Customer c, JSONObject v) throws JSONException {
        return new JSONObject().put("id", v.getString("id")).put("name", v.getString("name"))
                .put("location", new JSONObject().put("address", v.getString("address")).put("lat", v.getDouble("lat"))
                        .put("lng", v.getDouble("lng")))
                .put("customerCcRank", rankJson(c, v.getInt("category"))).put("transactionCategoryId", v.getInt("category"))
                .put("transactionCategory", new JSONObject().put("imageUrl", img("category-" + v.getInt("category"))));
    }

    JSONArray venue(Customer c, String id) throws JSONException {
        return new JSONArray().put(venueJson(c, need("venues", id)));
    }

    /** Venues within m metres of lat/lng (or in the place named by near), by name or category. */
    JSONArray searchVenues(Customer c, JSONObject body) throws JSONException {
        final Map<JSONObject, Double> distance = new HashMap<>();
        String q = body.has("q") ? body.getString("q").trim().toLowerCase(Locale.US) : null;
        String near = body.has("near") ? body.getString("near").trim().toLowerCase(Locale.US) : null;
        JSONArray categoryIds = body.optJSONArray("categoryIds");
        JSONArray venues = seed.getJSONArray("venues");
        for (int i = 0; i < venues.length(); i++) {
            JSONObject v = venues.getJSONObject(i);
            double d = near != null ? 0 : metres(body.optDouble("lat"), body.optDouble("lng"), v.getDouble("lat"), v.getDouble("lng"));
            boolean inCategory = categoryIds == null;
            for (int k = 0; categoryIds != null && k < categoryIds.length(); k++) {
                inCategory |= categoryIds.getString(k).equals(v.getString("taxonomy"));
            }
            String cat = String.valueOf(categoryName(v.getInt("category"))).toLowerCase(Locale.US);
            String city = v.getString("city").toLowerCase(Locale.US);
            if (inCategory && (near == null ? d <= body.optDouble("m", 1000) : city.contains(near) || near.contains(city))
                    && (q == null || v.getString("name").toLowerCase(Locale.US).contains(q) || cat.contains(q))) {
                distance.put(v, d);
            }
        }
        List<JSONObject> found = new ArrayList<>(distance.keySet());
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(distance.get(a), distance.get(b));
            }
        });
        JSONArray out = new JSONArray();
        for (int i = 0; i < found.size() && i < body.optInt("limit", 30); i++) {
            out.put(venueJson(c, found.get(i)));
        }
        return out;
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        double d = 2 * 6371000 * Math.asin(Math.sqrt(a));
        return Double.isNaN(d) ? Double.MAX_VALUE : d;
    }

    JSONArray venuePhotos(String id) throws JSONException {
        need("venues", id);
        return new JSONArray().put(img("venue-" + id));
    }

    // ---------------------------------------------------------------- banks

    private CustBank custBank(Customer c, String id) {
        for (CustBank b : c.banks) {
            if (b.id.equals(id)) {
                return b;
            }
        }
        throw new Fail(404, "No such customer bank " + id);
    }

    /** Credentials posted for a bank login: a new link, or a fix of the existing one. Linking starts. */
    void submitCredentials(Customer c, String bankId, String loginId, JSONArray keys) throws JSONException {
        JSONObject bank = need("banks", bankId);
        JSONObject login = null;
        for (int i = 0; i < bank.getJSONArray("logins").length(); i++) {
            if (bank.getJSONArray("logins").getJSONObject(i).getString("id").equals(loginId)) {
                login = bank.getJSONArray("logins").getJSONObject(i);
            }
        }
        if (login == null) {
            throw new Fail(404, "No such bank login " + loginId);
        }
        CustBank b = null;
        for (CustBank existing : c.banks) {
            if (existing.login == login) {
                b = existing;
            }
        }
        if (b == null) {
            b = new CustBank();
            b.id = String.valueOf(++nextId);
            b.bank = bank;
            b.login = login;
            c.banks.add(b);
        }
        b.credentials = new HashMap<>();
        b.username = "";
        for (int i = 0; i < keys.length(); i++) {
            JSONObject k = keys.getJSONObject(i);
            b.credentials.put(k.getString("name"), k.optString("value"));
            if (b.username.isEmpty() && !k.optBoolean("mask")) {
                b.username = k.optString("value");
            }
        }
        b.status = -2;
        b.seen = false;
        b.verified = false;
        b.challenge = null;
        b.updated = now();
    }

    /** The customer's banks. Each call moves a bank that was already shown as linking to its result. */
    JSONArray customerBanks(Customer c) throws JSONException {
        JSONArray out = new JSONArray();
        for (CustBank b : c.banks) {
            if (b.status == -2 && b.seen) {
                settle(c, b);
            } else if (b.status == -2) {
                b.seen = true;
            }
            out.put(bankLinkJson(c, b));
        }
        return out;
    }

    private void settle(Customer c, CustBank b) throws JSONException {
        b.updated = now();
        JSONObject expected = b.login.getJSONObject("credentials");
        boolean valid = true;
        for (Iterator<String> it = expected.keys(); it.hasNext(); ) {
            String name = it.next();
            valid &= expected.getString(name).equals(b.credentials.get(name));
        }
        JSONArray mfa = b.login.optJSONArray("mfa");
        if (!valid) {
            b.status = -1;
            alert(c, "We could not sign in to your bank " + b.bank.getString("name") + ". Please fix the connection.");
        } else if (mfa != null && !b.verified) {
            b.status = 2;
            b.challenge = challenge(b, mfa);
            alert(c, "Your bank " + b.bank.getString("name") + " asks you to verify your identity.");
        } else {
            b.status = 1;
            b.challenge = null;
            if (b.accounts.isEmpty()) {
                JSONArray accounts = b.login.getJSONArray("accounts");
                for (int i = 0; i < accounts.length(); i++) {
                    b.accounts.add(account(accounts.getJSONObject(i)));
                }
            }
            alert(c, "Your bank " + b.bank.getString("name") + " is connected.");
        }
    }

    private JSONObject challenge(CustBank b, JSONArray mfa) throws JSONException {
        JSONArray questions = new JSONArray();
        for (int i = 0; i < mfa.length(); i++) {
            JSONObject q = new JSONObject(mfa.getJSONObject(i).toString());
            q.remove("answer");
            questions.put(q);
        }
        return new JSONObject().put("id", String.valueOf(++nextId)).put("session_id", Long.toHexString(random.nextLong()))
                .put("node_id", b.id).put("questions", questions);
    }

    /** The challenge echoed with answers: right answers let linking go on, wrong ones bring a new challenge. */
    void answerChallenge(Customer c, String bankId, JSONObject answered) throws JSONException {
        CustBank b = custBank(c, bankId);
        if (b.challenge == null || !b.challenge.getString("id").equals(answered.optString("id"))) {
            throw new Fail(400, "No open challenge " + answered.optString("id"));
        }
        JSONArray mfa = b.login.getJSONArray("mfa");
        JSONArray answers = answered.optJSONArray("questions");
        boolean right = answers != null && answers.length() == mfa.length();
        for (int i = 0; right && i < mfa.length(); i++) {
            right = mfa.getJSONObject(i).getString("answer").equalsIgnoreCase(answers.getJSONObject(i).optString("value").trim());
        }
        b.updated = now();
        if (right) {
            b.verified = true;
            b.challenge = null;
            b.status = -2;
            b.seen = false;
        } else {
            b.challenge = challenge(b, mfa);
        }
    }

    private Account account(JSONObject seedAccount) throws JSONException {
        Account a = new Account();
        a.id = String.valueOf(++nextId);
        a.seed = seedAccount;
        a.updated = now();
        JSONArray txns = seedAccount.getJSONArray("txns");
        for (int i = 0; i < txns.length(); i++) {
            JSONArray row = txns.getJSONArray(i);
            Txn t = new Txn();
            t.id = ++nextId;
            t.payee = row.getString(0);
            t.amount = row.getDouble(1);
            t.category = row.getInt(2);
            t.posted = now() - row.getInt(3) * DAY;
            t.status = row.optInt(4, 1);
            t.account = a;
            a.txns.add(t);
        }
        return a;
    }

    private JSONObject bankLinkJson(Customer c, CustBank b) throws JSONException {
        JSONArray accounts = new JSONArray();
        for (Account a : b.accounts) {
            WalletCard w = linkedCard(c, a);
            accounts.put(new JSONObject().put("id", a.id).put("name", a.seed.getString("name"))
                    .put("suffix", a.seed.getString("suffix")).put("update_time", a.updated)
                    .put("current_balance", a.seed.getDouble("balance")).put("status", a.status)
                    .put("customer_card", w == null ? JSONObject.NULL : new JSONObject().put("card_id", w.card.getString("id"))));
        }
        return new JSONObject().put("id", b.id).put("name", b.username).put("status", b.status)
                .put("update_time", b.updated).put("bank_login_id", b.login.getString("id"))
                .put("bank", bankJson(b.bank)).put("bank_login", new JSONObject().put("status", 1))
                .put("customer_bank_accounts", accounts).put("challenge", b.challenge == null ? JSONObject.NULL : b.challenge);
    }

    private static WalletCard linkedCard(Customer c, Account a) {
        for (WalletCard w : c.cards) {
            if (w.account == a) {
                return w;
            }
        }
        return null;
    }

    void deleteBank(Customer c, String bankId) {
        CustBank b = custBank(c, bankId);
        for (WalletCard w : c.cards) {
            if (w.bank == b) {
                w.bank = null;
                w.account = null;
            }
        }
        c.banks.remove(b);
    }

    private Account bankAccount(CustBank b, String accountId) {
        for (Account a : b.accounts) {
            if (a.id.equals(accountId)) {
                return a;
            }
        }
        throw new Fail(404, "No such bank account " + accountId);
    }

    void setAccountStatus(Customer c, String bankId, String accountId, int status) {
        if (status != 1 && status != 3) {
            throw new Fail(400, "Bad account status " + status);
        }
        Account a = bankAccount(custBank(c, bankId), accountId);
        a.status = status;
        a.updated = now();
        if (status == 3) {
            // An ignored account backs no wallet card any more.
            unlink(c, a);
        }
    }

    private static void unlink(Customer c, Account a) {
        for (WalletCard w : c.cards) {
            if (w.account == a) {
                w.account = null;
                w.bank = null;
            }
        }
    }

    /** Links the account to a wallet card with that card id, adding the card when the wallet lacks it. */
    void linkAccount(Customer c, String bankId, String accountId, String cardId) throws JSONException {
        CustBank b = custBank(c, bankId);
        Account a = bankAccount(b, accountId);
        WalletCard target = addCard(c, cardId);
        unlink(c, a);
        target.account = a;
        target.bank = b;
        a.status = 1;
        a.updated = now();
    }

    // ---------------------------------------------------------------- transactions

    private static int category(Txn t) {
        return t.overrideCategory > 0 ? t.overrideCategory : t.category;
    }

    private JSONObject txnJson(Customer c, Txn t) throws JSONException {
        WalletCard used = linkedCard(c, t.account);
        int cat = category(t);
        WalletCard best = best(c, cat);
        double spent = t.amount < 0 ? -t.amount : 0;
        JSONObject o = new JSONObject().put("data_source_provider_account_transaction_id", t.id)
                .put("data_source_provider_account_id", Long.parseLong(t.account.id)).put("posted_date", t.posted)
                .put("amount", t.amount).put("status", t.status).put("override_status", t.overrideStatus)
                .put("payee_name", t.payee).put("merchant", t.payee)
                .put("override_merchant_name", t.overrideMerchant == null ? JSONObject.NULL : t.overrideMerchant)
                .put("category_id", t.category > 0 ? t.category : -1)
                .put("category_name", t.category > 0 ? categoryName(t.category) : JSONObject.NULL)
                .put("override_transaction_category_id", t.overrideCategory)
                .put("override_transaction_category_name", t.overrideCategory > 0 ? categoryName(t.overrideCategory) : JSONObject.NULL)
                .put("transaction_reward_earned", used == null ? 0 : round(spent * rate(c, used, cat)))
                .put("optimal_reward_earned", best == null ? 0 : round(spent * rate(c, best, cat)))
                .put("cc_offer_id", used == null ? 0 : used.card.getInt("offer"))
                .put("optimal_cc_offer_id", best == null ? 0 : best.card.getInt("offer"));
        return o;
    }

    /** Every transaction on the customer's bank accounts. */
    private static List<Txn> txns(Customer c) {
        List<Txn> out = new ArrayList<>();
        for (CustBank b : c.banks) {
            for (Account a : b.accounts) {
                out.addAll(a.txns);
            }
        }
        return out;
    }

    private static Txn txn(Customer c, long id) {
        for (Txn t : txns(c)) {
            if (t.id == id) {
                return t;
            }
        }
        throw new Fail(404, "No such transaction " + id);
    }

    JSONObject transactions(Customer c) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (Txn t : txns(c)) {
            list.add(txnJson(c, t));
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                return Long.compare(y.optLong("posted_date"), x.optLong("posted_date"));
            }
        });
        return new JSONObject().put("cards", walletCards(c)).put("transactions", new JSONArray(list));
    }

    JSONObject transaction(Customer c, long id) throws JSONException {
        return txnJson(c, txn(c, id));
    }

    void updateTransaction(Customer c, JSONObject body) throws JSONException {
        Txn t = txn(c, body.getLong("data_source_provider_account_transaction_id"));
        if (body.has("override_status")) {
            t.overrideStatus = body.getInt("override_status");
        }
        if (body.has("override_merchant_name")) {
            t.overrideMerchant = body.getString("override_merchant_name");
        }
        if (body.has("override_transaction_category_id")) {
            int cat = body.getInt("override_transaction_category_id");
            if (categoryName(cat) == null) {
                throw new Fail(400, "No such category " + cat);
            }
            t.overrideCategory = cat;
        }
    }

    // ---------------------------------------------------------------- bonuses

    JSONArray bonusOffers() throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray offers = seed.getJSONArray("bonus_offers");
        for (int i = 0; i < offers.length(); i++) {
            out.put(offerJson(offers.getJSONObject(i)));
        }
        return out;
    }

    private JSONObject offerJson(JSONObject o) throws JSONException {
        JSONObject card = find("cards", "offer", o.getInt("offer"));
        return new JSONObject().put("ccOfferBonusId", o.getInt("id")).put("ccOfferBonusTypeId", 1)
                .put("ccProviderId", Integer.parseInt(card.getString("bank")))
                .put("description", o.getString("description")).put("extendedDescription", o.getString("extended"))
                .put("amount", o.getInt("amount")).put("spend", o.getInt("spend")).put("durationDays", o.getInt("days"))
                .put("status", 1).put("ccOfferId", o.getInt("offer"));
    }

    /** A tracked bonus from the catalog (ccOfferBonusId) or one the customer describes. */
    void addBonus(Customer c, JSONObject body) throws JSONException {
        Bonus b = new Bonus();
        b.card = walletCard(c, body.getLong("customerCcOfferId"));
        b.start = body.getLong("startTime");
        if (body.has("ccOfferBonusId")) {
            JSONObject offer = need("bonus_offers", String.valueOf(body.getInt("ccOfferBonusId")));
            if (offer.getInt("offer") != b.card.card.getInt("offer")) {
                throw new Fail(400, "Bonus " + offer.getInt("id") + " is not for this card");
            }
            b.offer = offerJson(offer);
        } else {
            if (body.getInt("spend") <= 0 || body.getInt("durationDays") <= 0) {
                throw new Fail(400, "A bonus needs spend and duration");
            }
            b.offer = new JSONObject().put("ccOfferBonusId", ++nextId).put("ccOfferBonusTypeId", body.getInt("ccOfferBonusTypeId"))
                    .put("ccProviderId", Integer.parseInt(b.card.card.getString("bank"))).put("description", "Sign-up bonus")
                    .put("extendedDescription", "Spend $" + body.getInt("spend") + " in " + body.getInt("durationDays") + " days.")
                    .put("amount", body.getInt("amount")).put("spend", body.getInt("spend"))
                    .put("durationDays", body.getInt("durationDays")).put("ccOfferId", b.card.card.getInt("offer"));
        }
        b.id = ++nextId;
        c.bonuses.add(b);
    }

    void deleteBonus(Customer c, long id) {
        for (Iterator<Bonus> it = c.bonuses.iterator(); it.hasNext(); ) {
            if (it.next().id == id) {
                it.remove();
                return;
            }
        }
        throw new Fail(404, "No such bonus " + id);
    }

    /** Tracked bonuses with the spend made on the card since each started. */
    JSONArray bonuses(Customer c) throws JSONException {
        JSONArray out = new JSONArray();
        for (Bonus b : c.bonuses) {
            long end = b.start + b.offer.getInt("durationDays") * DAY;
            double spent = 0;
            for (int i = 0; b.card.account != null && i < b.card.account.txns.size(); i++) {
                Txn t = b.card.account.txns.get(i);
                if (t.amount < 0 && t.overrideStatus != 2 && t.posted >= b.start && t.posted <= end) {
                    spent -= t.amount;
                }
            }
            int status = spent >= b.offer.getInt("spend") ? 2 : now() > end ? 3 : 1;
            JSONObject card = b.card.card;
            out.put(new JSONObject().put("customerCcOfferToCcOfferBonusId", b.id).put("customerCcOfferId", b.card.id)
                    .put("startTime", b.start).put("endTime", end).put("amountSpent", round(spent))
                    .put("daysToReachGoal", Math.max(0, (end - now()) / DAY))
                    .put("ccOfferBonus", new JSONObject(b.offer.toString()).put("status", status))
                    .put("ccOffer", new JSONObject().put("card", card.getString("name"))
                            .put("bankName", need("banks", card.getString("bank")).getString("name"))
                            .put("imageLink", img("card-" + card.getString("id"))).put("ccOfferId", card.getInt("offer"))
                            .put("rewardTypeId", card.getInt("reward_type"))));
        }
        return out;
    }

    // ---------------------------------------------------------------- bills, alerts, settings, support

    JSONArray bills(Customer c, JSONObject body) throws JSONException {
        long start = body.optLong("startDate") > 0 ? body.optLong("startDate") : now();
        long end = body.optLong("endDate") > start ? body.optLong("endDate") : start + 30 * DAY;
        List<JSONObject> bills = new ArrayList<>();
        for (WalletCard w : c.cards) {
            int[] days = {dueDay(w), statementDay(w)};
            for (int i = 0; i < 2; i++) {
                long date = nextDay(start, days[i]);
                if (days[i] > 0 && date <= end) {
                    bills.add(new JSONObject().put("customerCcOffer", new JSONObject().put("cardName", w.card.getString("name"))
                            .put("description", i == 0 ? "Payment due" : "Statement closes")
                            .put("imageLink", img("card-" + w.card.getString("id"))).put("date", date)));
                }
            }
        }
        Collections.sort(bills, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(a.optJSONObject("customerCcOffer").optLong("date"), b.optJSONObject("customerCcOffer").optLong("date"));
            }
        });
        return new JSONArray(bills);
    }

    private void alert(Customer c, String text) throws JSONException {
        c.alerts.add(new JSONObject().put("notify_alert_id", ++nextId).put("alert", text).put("create_time", now())
                .put("expire_time", now() + 30 * DAY));
    }

    JSONArray alerts(Customer c) {
        return new JSONArray(c.alerts);
    }

    void deleteAlert(Customer c, long id) throws JSONException {
        for (Iterator<JSONObject> it = c.alerts.iterator(); it.hasNext(); ) {
            if (it.next().getLong("notify_alert_id") == id) {
                it.remove();
                return;
            }
        }
        throw new Fail(404, "No such alert " + id);
    }

    void updateNotifications(Customer c, JSONArray updates) throws JSONException {
        for (int i = 0; i < updates.length(); i++) {
            JSONObject u = updates.getJSONObject(i);
            JSONObject own = null;
            for (int k = 0; k < c.notifications.length(); k++) {
                if (c.notifications.getJSONObject(k).getInt("notify_group_type_id") == u.getInt("notify_group_type_id")) {
                    own = c.notifications.getJSONObject(k);
                }
            }
            if (own == null) {
                throw new Fail(400, "No such notification group " + u.getInt("notify_group_type_id"));
            }
            for (String channel : new String[] {"alert", "email"}) {
                if (u.has(channel + "_status")) {
                    if (!own.getBoolean(channel + "_flag")) {
                        throw new Fail(400, "Channel " + channel + " is not offered for this group");
                    }
                    own.put(channel + "_status", u.getBoolean(channel + "_status"));
                }
            }
        }
    }

    void updateWidgets(Customer c, JSONArray widgets) throws JSONException {
        for (int i = 0; i < widgets.length(); i++) {
            JSONObject w = widgets.getJSONObject(i);
            w.getInt("app_screen_id");
            w.getInt("position");
            w.getInt("status");
        }
        c.widgets = new JSONArray(widgets.toString());
    }

    synchronized List<JSONObject> tickets() {
        return new ArrayList<>(tickets);
    }

    void ticket(Customer c, Map<String, String> form) throws JSONException {
        String subject = form.get("subject"), body = form.get("body");
        if (subject == null || subject.trim().isEmpty() || body == null || body.trim().isEmpty()) {
            throw new Fail(400, "A ticket needs a subject and a body");
        }
        JSONObject t = new JSONObject(form).put("customerId", c == null ? JSONObject.NULL : c.id).put("create_time", now());
        tickets.add(t);
        System.out.println("[apistub] support ticket: " + t);
    }
}
