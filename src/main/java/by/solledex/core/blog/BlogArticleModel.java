/*
 * Fetches one page of articles through DataResolver using the JSON Mapper, sorts the result newest
 * first and passes it to the caller's callback. It is a static-only helper with a private
 * constructor.
 */
package by.solledex.core.blog;

import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.internet.DataResolver;

import java.util.Collections;
import java.util.List;

public class BlogArticleModel {

	private BlogArticleModel() {
		/* Do nothing */
	}

	private static final String TAG = BlogArticleModel.class.getSimpleName();

	private static final BlogArticle.Mapper BLOG_ARTICLE_MAPPER = new BlogArticle.Mapper();

	private static final int sDefaultRequestLimit = 25;
	private static final int sDefaultPage = 0;

	public interface BlogArticleCallback {
		void onComplete(List<BlogArticle> blogArticles);
	}

	/**
	 * A limit of zero or less becomes 25, and a page below zero becomes 0.
	 */
	public static void getArticles(int limit, int page, final BlogArticleCallback callback) {
		DataResolver.getListData(EndpointDefs.ARTICLES(getValidLimit(limit), getValidPage(page)),
			new DataResolver.DataCallback<List<List<BlogArticle>>>() {
				@Override public void onComplete(List<List<BlogArticle>> listOfArticleLists) {
					// The callback gets null when nothing came back or the outer list is empty, so
					// callers must accept null.
					List<BlogArticle> articleList = null;
					if (listOfArticleLists != null && listOfArticleLists.size() > 0) {
						articleList = listOfArticleLists.get(0);
						if (articleList != null) {
							// Sorts in place with compareTo, so the newest article is at index 0.
							Collections.sort(articleList);
						}
					}
					callback.onComplete(articleList);
				}
			}, BLOG_ARTICLE_MAPPER);
	}

	private static int getValidLimit(int proposedLimit) {
		return proposedLimit <= 0 ? sDefaultRequestLimit : proposedLimit;
	}

	private static int getValidPage(int proposedPage) {
		return proposedPage <= 0 ? sDefaultPage : proposedPage;
	}

}
