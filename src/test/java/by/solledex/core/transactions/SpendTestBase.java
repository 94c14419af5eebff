package by.solledex.core.transactions;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.solledex.core.AppTestBase;

import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/** A customer with a connected bank, for the jobs that need transactions. */
public abstract class SpendTestBase extends AppTestBase {
    protected static final String EMAIL = "spender@example.com";

    /**
     * Before the app signs in, the customer connects First Example Bank (demo/demo1234) and links
     * its two accounts to cards 101 and 102, through the server's own calls. Returns the token.
     */
    protected String connectBank() throws Exception {
        call("POST", "oauth/token", "grant_type=confirm_code&email=" + EMAIL, null);
        String token = new JSONObject(call("POST", "oauth/token", "grant_type=confirm_code&email=" + EMAIL
                + "&code=" + server.codeFor(EMAIL), null)).getString("access_token");
        call("POST", "v4/customer/banks?bank_id=1&bank_login_id=11", "keys=" + URLEncoder.encode(
                "[{\"name\":\"username\",\"value\":\"demo\"},{\"name\":\"password\",\"value\":\"demo1234\"}]", "UTF-8"), token);
        call("GET", "v4/customer/banks", null, token);
        JSONObject bank = new JSONArray(call("GET", "v4/customer/banks", null, token)).getJSONObject(0);
        JSONArray accounts = bank.getJSONArray("customer_bank_accounts");
        for (int i = 0; i < accounts.length(); i++) {
            call("PUT", "v4/customer/banks/" + bank.getString("id") + "/accounts/"
                    + accounts.getJSONObject(i).getString("id") + "?card_id=" + (101 + i), null, token);
        }
        return token;
    }

    /** One call to the server stand-in; the body is a form or JSON. */
    protected static String call(String method, String path, String body, String token) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://api.appvendor.example/" + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("authorization", "bearer " + token);
        }
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").hasNext() ? in.next() : "";
        }
    }

    /**
     * Scrolls the screen, as a swipe would, until the text is on it; again while widgets that load
     * later move it off.
     */
    protected void scrollTo(final String text) {
        waitUntil(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                final TextView found = anyText(activity.getWindow().getDecorView(), text);
                if (found != null && findText(text) == null) {
                    found.requestRectangleOnScreen(new Rect(0, 0, found.getWidth(), found.getHeight()), true);
                }
                return findText(text) != null;
            }
        });
    }

    private static TextView anyText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = anyText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
