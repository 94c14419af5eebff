/*
 * Shows the article feed as a two-column grid whose first item spans both columns. Scrolling near
 * the end asks the presenter for the next page, and pull-to-refresh clears the list and asks it to
 * reload. The presenter is attached in onStart and detached in onStop, and each onStart also
 * requests a page. Tapping an article navigates to its detail fragment.
 */
package by.solledex.core.blog;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import by.solledex.core.ListFrag;
import by.solledex.core.R;
import by.solledex.core.reporting.ScreenReporter;

import java.util.List;

public class BlogFeedFrag extends ListFrag implements BlogFeedAdapter.OnArticleClickListener, SwipeRefreshLayout.OnRefreshListener {
	public static String TAG = BlogFeedAdapter.class.getSimpleName();
	private BlogFeedAdapter adapter;
	private BlogFeedPresenter presenter;
	private EndlessRecyclerViewScrollListener scrollListener;

	@Override public void setContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		super.setContentView(inflater, parent, savedInstanceState);

		ScreenReporter.reportScreen("Wallaby_Way");

		setTitle(getString(R.string.blog_title));
		setOnRefreshListener(this);

		int columnCount = 2;
		final GridLayoutManager layoutManager = new GridLayoutManager(getContext(),
			columnCount);
		// Spanning both columns at position 0 matches the adapter's top-article layout at that
		// position.
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override public int getSpanSize(int position) {
				return position == 0 ? 2 : 1;
			}
		});
		scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
			@Override public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
				// The presenter is assigned at the end of setContentView, before any scroll event
				// can reach this callback.
				presenter.getNextPage();
			}
		};
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setPadding(0, 0, 0, 0);
		adapter = new BlogFeedAdapter();
		adapter.setArticleClickListener(this);
		recyclerView.setAdapter(adapter);
		scrollListener.loading = false;
		recyclerView.addOnScrollListener(scrollListener);

		presenter = new BlogFeedPresenter();
	}

	@Override public int getItemSpacing() {
		return 0;
	}

	@Override public void onStart() {
		super.onStart();
		presenter.attach(this);
		// Requests a page on every start. If it repeats articles already shown, the adapter's
		// ordering check discards them.
		presenter.getNextPage();
		scrollListener.loading = false;
	}

	@Override public void onStop() {
		super.onStop();
		presenter.detach();
	}

	public void showArticles(List<BlogArticle> articles) {
		adapter.addArticles(articles);
	}

	@Override public void onRefresh() {
		// The refreshed batch takes the place of every article shown, so the list starts empty.
		adapter.getArticles().clear();
		adapter.notifyDataSetChanged();
		presenter.refreshArticles();
		// Resets the scroll listener so paging starts over with the refreshed list.
		scrollListener.resetState();
	}

	@Override public void onArticleClick(BlogArticle article) {
		getNavigator().navigateTo(getFragmentProvider().getBlogArticleFrag(article), true);
	}
}
