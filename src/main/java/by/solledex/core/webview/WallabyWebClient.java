package by.solledex.core.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Reports page loading to a listener: true when a page starts, false when it finishes or fails.
 * Links to web pages open in the same view; other links (mailto:, tel:, ...) go to the apps that
 * handle them.
 */
public class WallabyWebClient extends WebViewClient {

    public interface OnLoadListener {
        void onLoad(boolean loading);
    }

    private final Context context;
    private final OnLoadListener listener;

    /**
     * The third argument is not used: every caller passes null.
     */
    public WallabyWebClient(Context context, OnLoadListener listener, Object unused) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The listener is called without a null check, so it must be given.
        listener.onLoad(true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        listener.onLoad(false);
    }

    /**
     * Called for the page itself only, not for the images or scripts it loads.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        listener.onLoad(false);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A case-sensitive prefix test: only lower-case http: and https: stay in the view.
        if (url.startsWith("http:") || url.startsWith("https:")) {
            // False lets the WebView load the page itself.
            return false;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // Nothing handles the link; it is dropped.
        }
        // True stops the WebView from loading the link, whether or not an app took it.
        return true;
    }
}
