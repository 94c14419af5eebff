/*
 * newInstance stores the title and URL as fragment arguments. setContentView builds a WebView in
 * code, attaches a WallabyWebClient that reports load events back to this fragment, and starts
 * WebViewInitializer. The URL is loaded only when the initializer calls onWebViewReady. Load
 * events switch the view between loading and normal, and onDestroyView cancels the initializer.
 */
package by.solledex.core.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;

import by.solledex.core.BaseFrag;
import by.solledex.core.NavigationMode;
import by.solledex.core.ViewMode;

/**
 * Shows one web page (help, legal texts, a card's page) under the given title, with a back arrow.
 * It is set up the same way as the blog article's web view.
 */
public class StaticWebViewFrag extends BaseFrag implements WebViewInitializer.OnWebViewReadyCallback, WallabyWebClient.OnLoadListener {

    private WebViewInitializer webViewInitializer;

    /**
     * Create the fragment only through this method: setContentView and onWebViewReady both read
     * the arguments, and getArguments is null when none were set.
     */
    public static StaticWebViewFrag newInstance(String title, String url) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        StaticWebViewFrag fragment = new StaticWebViewFrag();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        setTitle(getArguments().getString("title"));
        setNavigationMode(NavigationMode.BACK);

        WebView webView = new WebView(parent.getContext());
        parent.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setWebViewClient(new WallabyWebClient(getContext(), this, null));

        webViewInitializer = WebViewInitializer.create(webView);
        // Nothing is loaded here; the URL is requested later, in onWebViewReady.
        webViewInitializer.initialize(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        webViewInitializer.cancel();
    }

    @Override
    public void onWebViewReady(WebView webView) {
        webView.loadUrl(getArguments().getString("url"));
    }

    @Override
    public void onLoad(boolean loading) {
        // true comes when a page starts, false when it finishes or fails, so the loading state
        // clears even after an error.
        setViewMode(loading ? ViewMode.LOADING : ViewMode.NORMAL);
    }
}
