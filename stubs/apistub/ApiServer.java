/*
 * Stand-in for the app's REST server, written from the client's calls and parsers alone: HTTPS on
 * 127.0.0.1:443 with the keystore made at build time, JSON sent chunked and never gzipped. The app's
 * hosts reach it through a hosts file (stubs/apistub/hosts). State lives in a Store, fresh per start.
 */
package apistub;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import java.awt.Color;
import java.awt.image.BufferedImage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class ApiServer {
    private static final Object NO_CONTENT = new Object();

    private final HttpsServer server;
    private final ExecutorService pool;
    private final Store store;

    /** One call as the client sent it. */
    private static final class Call {
        String method, path, token;
        Map<String, String> query, form = new HashMap<>();
        Object json;

        JSONObject body() {
            if (json instanceof JSONObject) {
                return (JSONObject) json;
            }
            throw new Store.Fail(400, "A JSON object body is needed");
        }

        JSONArray array() {
            if (json instanceof JSONArray) {
                return (JSONArray) json;
            }
            throw new Store.Fail(400, "A JSON array body is needed");
        }
    }

    /** A binary or HTML answer. */
    private static final class Page {
        final String type;
        final byte[] data;

        Page(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    /**
     * Starts the stand-in on 127.0.0.1:443 with the seed data. The key comes from the keystore that is
     * also the trust store (javax.net.ssl.trustStore), with its password.
     */
    public static ApiServer start() {
        try {
            return new ApiServer();
        } catch (Exception e) {
            throw new IllegalStateException("The API stand-in did not start", e);
        }
    }

    private ApiServer() throws Exception {
        JSONObject seed;
        try (InputStream in = ApiServer.class.getResourceAsStream("seed.json")) {
            seed = new JSONObject(new String(readAll(in), "UTF-8"));
        }
        store = new Store(seed);
        String path = System.getProperty("javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "apistub");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(pool);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The verification code last sent to this email or mobile number (its out-of-band delivery). */
    public String codeFor(String login) {
        return store.codeFor(login);
    }

    /**
     * One call made as the customer with this email or mobile number (made if new), so that a test
     * can set up or read the server's state as the app's calls would: path may carry a query, body
     * is JSON, form fields or null.
     */
    public Object call(String login, String method, String path, String body) throws Exception {
        Call call = new Call();
        call.method = method;
        int q = path.indexOf('?');
        call.path = q < 0 ? path : path.substring(0, q);
        call.query = form(q < 0 ? null : path.substring(q + 1));
        if (body != null && (body.startsWith("{") || body.startsWith("["))) {
            call.json = new JSONTokener(body).nextValue();
        } else {
            call.form = form(body);
        }
        synchronized (store) {
            call.token = store.tokenFor(login);
            return route(call);
        }
    }

    /** The support tickets received so far, oldest first, as the desk would read them. */
    public List<JSONObject> tickets() {
        return store.tickets();
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        Object out;
        try {
            Call call = new Call();
            call.method = exchange.getRequestMethod();
            call.path = exchange.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
            call.query = form(exchange.getRequestURI().getRawQuery());
            String text = new String(readAll(exchange.getRequestBody()), "UTF-8").trim();
            if (text.startsWith("{") || text.startsWith("[")) {
                call.json = new JSONTokener(text).nextValue();
            } else {
                call.form = form(text);
            }
            String auth = exchange.getRequestHeaders().getFirst("authorization");
            if (auth != null && auth.regionMatches(true, 0, "bearer ", 0, 7)) {
                call.token = auth.substring(7).trim();
            }
            synchronized (store) {
                out = route(call);
            }
        } catch (Store.Fail f) {
            status = f.status;
            out = error(f.error, f.getMessage());
        } catch (Exception e) {
            status = 400;
            out = error("invalid_request", String.valueOf(e));
        }
        if (out == NO_CONTENT) {
            exchange.sendResponseHeaders(204, -1);
        } else {
            byte[] data;
            if (out instanceof Page) {
                exchange.getResponseHeaders().set("Content-Type", ((Page) out).type);
                data = ((Page) out).data;
            } else {
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                data = out.toString().getBytes("UTF-8");
            }
            exchange.sendResponseHeaders(status, 0);
            OutputStream body = exchange.getResponseBody();
            body.write(data);
            body.close();
        }
        exchange.close();
    }

    private static JSONObject error(String error, String description) {
        try {
            return new JSONObject().put("error", error).put("error_description", description);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object route(Call c) throws Exception {
        String p = c.path;
        String[] s;
        boolean get = c.method.equals("GET"), post = c.method.equals("POST"), put = c.method.equals("PUT"),
                delete = c.method.equals("DELETE");
        // calls that need no customer
        if (get && (s = match(p, "static/img/*")) != null) {
            return new Page("image/png", png(s[0]));
        }
        if (get && (s = match(p, "static/blog/*")) != null) {
            return new Page("text/html; charset=utf-8", store.articlePage(s[0].replace(".html", "")).getBytes("UTF-8"));
        }
        if (post && p.equals("oauth/token")) {
            return store.token(c.form);
        }
        if (get && p.equals("v4/cards")) {
            return store.cards(c.query);
        }
        if (get && p.equals("v1/cardnetwork/list")) {
            return store.networks();
        }
        if (post && p.equals("v1/publisher/feed/anonymous/search")) {
            if (c.body().optString("client_id").isEmpty()) {
                throw new Store.Fail(400, "client_id is needed");
            }
            return store.articles(c.body());
        }
        Store.Customer cu = c.token == null ? null : store.customer(c.token);
        if (post && p.equals("v4/support") && (c.token == null || cu != null)) {
            store.ticket(cu, c.form);
            return NO_CONTENT;
        }
        if (cu == null) {
            throw new Store.Fail(401, "invalid_token", "A valid bearer token is needed");
        }
        // the customer's calls
        if (get && p.equals("v1/customer")) {
            return store.customerMap(cu);
        }
        if (p.equals("v1/customer/app-screen")) {
            if (get) {
                return cu.widgets;
            }
            store.updateWidgets(cu, c.array());
            return NO_CONTENT;
        }
        if (post && p.equals("v1/publisher/feed/search")) {
            return store.articles(c.body());
        }
        if (p.equals("v1/customer/cards")) {
            if (get) {
                return store.walletCards(cu);
            }
            store.reorderCards(cu, c.array());
            return NO_CONTENT;
        }
        if (put && p.equals("v1/customer/cardIds")) {
            store.addCards(cu, c.array());
            return NO_CONTENT;
        }
        if (p.equals("v4/customer/cards")) {
            if (get) {
                return store.walletCardIds(cu);
            }
            Store.WalletCard added = store.addCard(cu, need(c.query, "card_id"));
            return new JSONObject().put("id", added.id).put("card_id", added.card.getString("id"));
        }
        if ((s = match(p, "v1/customer/card/*")) != null) {
            long id = Long.parseLong(s[0]);
            if (delete) {
                store.removeCard(cu, id);
                return NO_CONTENT;
            }
            if (post && c.json != null) {
                store.updateCard(cu, id, c.body());
                return NO_CONTENT;
            }
            return store.cardDetails(cu, id);
        }
        if (post && (s = match(p, "v1/customer/bank/*/card/*")) != null) {
            store.updateCardOption(cu, Long.parseLong(s[0]), Long.parseLong(s[1]), c.body());
            return NO_CONTENT;
        }
        if (post && p.equals("v1/customer/cardprogram/reward")) {
            return store.rewardValues(cu, c.body().getInt("ccOfferId"));
        }
        if (post && p.equals("v1/customer/cardprogram/reward/update")) {
            store.setRewardValue(cu, c.body().getInt("rewardUnitId"), c.body().getDouble("overrideUnitValue"));
            return NO_CONTENT;
        }
        if (get && p.equals("v1/customer/bonuses")) {
            return store.bonuses(cu);
        }
        if (get && p.equals("v1/customer/bonuses/list")) {
            return store.bonusOffers();
        }
        if (p.equals("v1/customer/bonus") && (post || delete)) {
            if (post) {
                store.addBonus(cu, c.body());
            } else {
                store.deleteBonus(cu, c.body().getLong("customerCcOfferToCcOfferBonusId"));
            }
            return NO_CONTENT;
        }
        if (get && p.equals("v4/banks")) {
            return store.banks(c.query.containsKey("limit") ? Integer.parseInt(c.query.get("limit")) : 30);
        }
        if (get && p.equals("v1/banks/logins/search")) {
            return store.searchBanks(c.query.get("q"));
        }
        if (get && (s = match(p, "v4/banks/*/logins")) != null) {
            return store.logins(s[0], null);
        }
        if (get && (s = match(p, "v4/banks/*/logins/*")) != null) {
            return store.logins(s[0], s[1]);
        }
        if (p.equals("v4/customer/banks")) {
            if (get) {
                return store.customerBanks(cu);
            }
            store.submitCredentials(cu, need(c.query, "bank_id"), need(c.query, "bank_login_id"),
                    new JSONArray(need(c.form, "keys")));
            return new JSONObject();
        }
        if ((s = match(p, "v4/customer/banks/*")) != null && (put || delete)) {
            if (put) {
                store.answerChallenge(cu, s[0], new JSONObject(need(c.query, "challenge")));
            } else {
                store.deleteBank(cu, s[0]);
            }
            return new JSONObject();
        }
        if ((s = match(p, "v4/customer/banks/*/accounts/*")) != null && (post || put)) {
            if (post) {
                store.setAccountStatus(cu, s[0], s[1], Integer.parseInt(need(c.query, "status")));
            } else {
                store.linkAccount(cu, s[0], s[1], need(c.query, "card_id"));
            }
            return new JSONObject();
        }
        if (put && p.equals("v4/_customer_banks")) {
            // metrics are worked out from the transactions on every read, so they are never stale
            return new JSONObject();
        }
        if (get && p.equals("v1/customer/transactions")) {
            return store.transactions(cu);
        }
        if (get && (s = match(p, "v1/customer/transaction/*")) != null) {
            return store.transaction(cu, Long.parseLong(s[0]));
        }
        if (post && p.equals("v1/customer/transaction")) {
            store.updateTransaction(cu, c.body());
            return new JSONObject();
        }
        if (get && p.equals("v1/transactioncategories")) {
            return store.transactionCategories();
        }
        if (p.equals("v1/customer/app-transaction-category")) {
            if (get) {
                return cu.categories;
            }
            store.orderCategories(cu, c.array());
            return NO_CONTENT;
        }
        if (post && p.equals("v1/customer/transactioncategories")) {
            return store.categoryOffers(cu);
        }
        if (post && p.equals("v1/customer/onlinemerchants")) {
            JSONObject body = c.body();
            return store.merchants(cu, body.optString("online_merchant_name"), body.optInt("max_results", 20), null);
        }
        if (post && p.equals("v1/customer/onlinemerchant")) {
            return store.merchants(cu, null, 1, c.body().getString("id"));
        }
        if (post && p.equals("v1/foursquare/venues/search")) {
            return store.searchVenues(cu, c.body());
        }
        if (get && (s = match(p, "v1/foursquare/venues/*/photos")) != null) {
            return store.venuePhotos(s[0]);
        }
        if (get && (s = match(p, "v1/foursquare/venues/*")) != null) {
            return store.venue(cu, s[0]);
        }
        if (get && p.equals("v1/taxonomy/provider/2/toplevelcategories")) {
            return store.taxonomy();
        }
        if (p.equals("v1/customer/cardrecipe")) {
            if (get) {
                return store.recipes(cu);
            }
            store.selectRecipe(cu, c.body().getInt("cardRecipeId"));
            return new JSONObject().put("cardRecipeId", cu.recipe);
        }
        if (get && p.equals("v1/customer/alerts")) {
            return store.alerts(cu);
        }
        if (delete && (s = match(p, "v1/customer/alerts/*")) != null) {
            store.deleteAlert(cu, Long.parseLong(s[0]));
            return NO_CONTENT;
        }
        if (p.equals("v1/customer/notifications")) {
            if (get) {
                return cu.notifications;
            }
            store.updateNotifications(cu, c.array());
            return NO_CONTENT;
        }
        if (post && p.equals("v1/customer/milestones")) {
            return store.bills(cu, c.body());
        }
        throw new Store.Fail(404, "No such call: " + c.method + " " + p);
    }

    /** The * segments of path when it has the pattern's shape, else null. */
    private static String[] match(String path, String pattern) throws UnsupportedEncodingException {
        String[] have = path.split("/"), want = pattern.split("/");
        if (have.length != want.length) {
            return null;
        }
        List<String> found = new ArrayList<>();
        for (int i = 0; i < want.length; i++) {
            if (want[i].equals("*")) {
                found.add(URLDecoder.decode(have[i], "UTF-8"));
            } else if (!want[i].equals(have[i])) {
                return null;
            }
        }
        return found.toArray(new String[0]);
    }

    private static String need(Map<String, String> values, String name) {
        String value = values.get(name);
        if (value == null || value.isEmpty()) {
            throw new Store.Fail(400, name + " is needed");
        }
        return value;
    }

    private static Map<String, String> form(String raw) throws UnsupportedEncodingException {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            out.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A plain one-colour picture, its colour taken from its name so that pictures tell apart. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 40; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
