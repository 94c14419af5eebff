/*
 * Shows a single article: its title, how long ago it was published, a header image and the body
 * loaded into a WebView. The article comes from the fragment arguments under "article", so the
 * fragment must be built through newInstance or setArguments. The body URL is loaded only once the
 * WebView initializer calls onWebViewReady, and page-load events from the web client switch the
 * view between the loading and normal modes.
 */
package by.solledex.core.blog;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import by.solledex.core.BaseFrag;
import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.ViewMode;
import by.solledex.core.reporting.ScreenReporter;
import by.solledex.core.webview.WallabyWebClient;
import by.solledex.core.webview.WebViewInitializer;

import com.squareup.picasso.Picasso;

import java.util.Date;

public class BlogArticleFrag extends BaseFrag implements WebViewInitializer.OnWebViewReadyCallback, WallabyWebClient.OnLoadListener {
	private BlogArticle article;
	private WebViewInitializer webViewInitializer;

	public static BlogArticleFrag newInstance(BlogArticle article) {
		BlogArticleFrag fragment = new BlogArticleFrag();
		setArguments(fragment, article);
		return fragment;
	}

	/**
	 * Stores the article under the same "article" key that setContentView reads back.
	 */
	public static void setArguments(BlogArticleFrag fragment, BlogArticle article) {
		Bundle args = new Bundle();
		args.putParcelable("article", article);
		fragment.setArguments(args);
	}

	@Override public void setContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.frag_article_content, parent);

		ScreenReporter.reportScreen("Wallaby_Way_View_Post");

		// Without arguments set through setArguments, getArguments returns null and this line
		// throws.
		article = getArguments().getParcelable("article");

		setTitle(getString(R.string.blog_title));
		setNavigationMode(NavigationMode.BACK);

		((TextView)view.findViewById(R.id.blog_content_subheading)).setText(article.getTitle());

		((TextView)view.findViewById(R.id.blog_content_subheading_duration)).setText(getDaysAgoFromTimeMillis(article.getPublishedTime()));

		ImageView blogContentImage = (ImageView)view.findViewById(R.id.blog_content_image);
		Picasso.with(parent.getContext())
			.load(article.getImageUrl())
			.placeholder(R.drawable.app_white_logo)
			.into(blogContentImage);

		WebView webView = (WebView) view.findViewById(R.id.article_webview);

		// Passing this as the load listener routes page-loading changes to onLoad.
		webView.setWebViewClient(new WallabyWebClient(getContext(), this, null));

		webViewInitializer = WebViewInitializer.create(webView);
		// Starts asynchronous setup. The content URL is loaded later, in onWebViewReady, not here.
		webViewInitializer.initialize(this);
	}

	@Override public void onDestroyView() {
		super.onDestroyView();
		// Cancels the initialization started in setContentView once the view is gone.
		webViewInitializer.cancel();
	}

	@Override public void onWebViewReady(WebView webView) {
		webView.loadUrl(article.getContentUrl());
	}

	/**
	 * Picks a label by elapsed time. Under 12 hours gives today, under 24 hours gives day_ago,
	 * under 30 days gives the whole number of days, under 45 days gives month_ago, and anything
	 * older gives months_ago. For example, 3.5 days truncates to "3" followed by the days text. A
	 * future time makes the duration negative, which falls into today.
	 */
	private String getDaysAgoFromTimeMillis(long publishedTimeMillis) {
		String TODAY = getString(R.string.today);
		String DAY_AGO = getString(R.string.day_ago);
		// The leading space separates the number from the text, so 3 days reads "3 " followed by
		// days_ago.
		String DAYS_AGO = " " + getString(R.string.days_ago);
		String MONTH_AGO = getString(R.string.month_ago);
		String MONTHS_AGO = getString(R.string.months_ago);

		String timeAgoString;
		long now = (new Date()).getTime();
		long duration = now - publishedTimeMillis;

		if (duration < DateUtils.HOUR_IN_MILLIS * 12) {
			timeAgoString = TODAY;
		} else if (duration < DateUtils.DAY_IN_MILLIS) {
			timeAgoString = DAY_AGO;
		} else if (duration < DateUtils.DAY_IN_MILLIS * 30) {
			timeAgoString = (int) (duration / DateUtils.DAY_IN_MILLIS) + DAYS_AGO;
		} else if (duration < DateUtils.DAY_IN_MILLIS * 45) {
			timeAgoString = MONTH_AGO;
		} else {
			timeAgoString = MONTHS_AGO;
		}
		return timeAgoString;
	}



	@Override public void onLoad(boolean loading) {
		setViewMode(loading ? ViewMode.LOADING : ViewMode.NORMAL);
	}
}
