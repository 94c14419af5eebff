/*
 * Loads article pages for BlogFeedFrag and hands each result to it through enqueueViewOperation.
 * nextPage counts completed loads and picks which page to request next. A refresh fetches page 0
 * with a limit large enough to cover every page counted so far.
 */
package by.solledex.core.blog;

import by.solledex.core.BasePresenter;
import by.solledex.core.ViewMode;

import java.util.List;

public class BlogFeedPresenter extends BasePresenter<BlogFeedFrag> {
	private static final int ITEM_PAGE_LIMIT = 25;

	/**
	 * Incremented after every completed load, including a refresh.
	 */
	private int nextPage;

	public void getNextPage() {
		getArticles(nextPage);
	}

	void refreshArticles() {
		BlogArticleModel.getArticles(getItemsToFetch(), 0, new BlogArticleModel.BlogArticleCallback() {
			@Override public void onComplete(final List<BlogArticle> articles) {
				enqueueViewOperation(new Runnable() {
					@Override public void run() {
						nextPage++;
						view.showArticles(articles);
						view.refreshCompleted();
					}
				});
			}
		});
	}

	private void getArticles(final int page) {
		// Only the first page switches the screen into loading mode.
		if (page == 0) {
			view.setViewMode(ViewMode.LOADING);
		}
		// One page of 25 at a time, so page n starts right after the articles already shown.
		int limit = ITEM_PAGE_LIMIT;
		BlogArticleModel.getArticles(limit, page, new BlogArticleModel.BlogArticleCallback() {
			@Override public void onComplete(final List<BlogArticle> articles) {
				enqueueViewOperation(new Runnable() {
					@Override public void run() {
						nextPage++;
						view.showArticles(articles);
						view.setViewMode(ViewMode.NORMAL);
					}
				});
			}
		});
	}

	/**
	 * Covers the pages counted so far plus one. With nextPage at 2, this requests (2 + 1) * 25 =
	 * 75 items.
	 */
	private int getItemsToFetch() {
		return (nextPage + 1) * ITEM_PAGE_LIMIT;
	}
}
