package by.solledex.core.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Reports page loading to a listener: true when a page starts, false when it finishes or fails.
 * Links to web pages open in the same view, unless a link handler is given, which then gets them
 * instead. Other links (mailto:, tel:, ...) go to the apps that handle them.
 */
public class WallabyWebClient extends WebViewClient {

    public interface OnLoadListener {
        void onLoad(boolean loading);
    }

    private final Context context;
    private final OnLoadListener listener;
    private final ValueCallback<String> linkHandler;

    public WallabyWebClient(Context context, OnLoadListener listener, @Nullable ValueCallback<String> linkHandler) {
        this.context = context;
        this.listener = listener;
        this.linkHandler = linkHandler;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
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
        boolean handled = false;
        if (url.startsWith("http:") || url.startsWith("https:")) {
            if (linkHandler != null) {
                linkHandler.onReceiveValue(url);
                handled = true;
            }
        } else {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // Nothing handles the link; it is dropped.
            }
            handled = true;
        }
        return handled;
    }
}
