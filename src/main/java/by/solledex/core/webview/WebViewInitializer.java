package by.solledex.core.webview;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Prepares a WebView for the app's pages and reports when it may load. The callback comes later
 * from the WebView's message queue, never from inside initialize, and not at all after cancel.
 */
public class WebViewInitializer {

    public interface OnWebViewReadyCallback {
        void onWebViewReady(WebView webView);
    }

    private final WebView webView;
    private boolean cancelled;

    private WebViewInitializer(WebView webView) {
        this.webView = webView;
    }

    public static WebViewInitializer create(WebView webView) {
        return new WebViewInitializer(webView);
    }

    public void initialize(final OnWebViewReadyCallback callback) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        // The callback is posted rather than called here, so it always runs after initialize
        // returns. cancelled is read when the runnable runs, so a cancel() made before then stops
        // the callback.
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    callback.onWebViewReady(webView);
                }
            }
        });
    }

    public void cancel() {
        cancelled = true;
    }
}
