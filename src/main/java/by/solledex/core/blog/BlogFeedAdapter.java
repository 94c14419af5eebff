/*
 * Feeds a grid of articles in which position 0 uses a large top layout and every other position a
 * regular one. Both holder types bind an image through Picasso and a title, and a click on any
 * item is forwarded to the listener. addArticles appends a new batch only while its first article
 * is older than the last one shown, so a page that is already shown is not added twice.
 */
package by.solledex.core.blog;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.solledex.core.BaseApp;
import by.solledex.core.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class BlogFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

	private static final int TOP_ARTICLE_VIEW_TYPE = 0;
	private static final int ARTICLE_VIEW_TYPE = 1;

	/**
	 * The same list is handed out by getArticles, and anyone changing it must call
	 * notifyDataSetChanged.
	 */
	private List<BlogArticle> blogArticles = new ArrayList<>();
	private OnArticleClickListener listener;

	@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View itemView;
		RecyclerView.ViewHolder holder;
		if (viewType == TOP_ARTICLE_VIEW_TYPE) {
			itemView = inflater.inflate(R.layout.list_item_top_article, parent, false);
			holder = new VHTopArticle(itemView);
		} else {
			itemView = inflater.inflate(R.layout.list_item_article, parent, false);
			holder = new VHArticle(itemView);
		}
		return holder;
	}

	@Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final BlogArticle article = blogArticles.get(position);
		if (holder.getItemViewType() == TOP_ARTICLE_VIEW_TYPE) {
			VHTopArticle vhTopArticle = ((VHTopArticle) holder);
			bindArticle(article, vhTopArticle.image, vhTopArticle.title);
		} else {
			VHArticle vhArticle = (VHArticle) holder;
			bindArticle(article, vhArticle.image, vhArticle.title);
		}

		// The listener is read at click time, so one set after binding still receives clicks. A
		// null listener ignores them.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				if (listener != null) {
					listener.onArticleClick(article);
				}
			}
		});
	}

	private void bindArticle(BlogArticle article, ImageView image, TextView title) {

		// Uses the application instance as the Picasso context rather than the item view's.
		Picasso.with(BaseApp.getInstance())
			.load(article.getImageUrl())
			.placeholder(R.drawable.app_white_logo)
			.into(image);

		title.setText(article.getTitle());
	}

	@Override public int getItemCount() {
		return blogArticles.size();
	}

	@Override public int getItemViewType(int position) {
		return position == 0 ? TOP_ARTICLE_VIEW_TYPE : ARTICLE_VIEW_TYPE;
	}

	public void addArticles(List<BlogArticle> articles) {
		// While empty, any non-null batch is accepted, even an empty one.
		if (blogArticles.isEmpty()) {
			if (articles != null) {
				blogArticles.addAll(articles);
				notifyDataSetChanged();
			}
		} else if (articles != null && !articles.isEmpty()) {
			BlogArticle firstNewArticle = articles.get(0);
			BlogArticle lastExistingArticle = blogArticles.get(blogArticles.size() - 1);
			// Expects batches sorted newest first. If the last shown article was published at
			// 1000, a batch starting at 900 is appended. One starting at 1000 or later, such as
			// the same page again, is dropped whole.
			if (firstNewArticle.getPublishedTime() < lastExistingArticle.getPublishedTime()) {
				blogArticles.addAll(articles);
				notifyDataSetChanged();
			}
		}
	}

	public List<BlogArticle> getArticles() {
		return blogArticles;
	}

	public void setArticleClickListener(OnArticleClickListener listener) {
		this.listener = listener;
	}

	public interface OnArticleClickListener {
		void onArticleClick(BlogArticle article);
	}

	/** ViewHolders **/

	static class VHArticle extends RecyclerView.ViewHolder {
		ImageView image;
		TextView title;

		public VHArticle(View itemView) {
			super(itemView);
			image = (ImageView) itemView.findViewById(R.id.article_image);
			title = (TextView) itemView.findViewById(R.id.article_title);
		}
	}

	static class VHTopArticle extends RecyclerView.ViewHolder {
		ImageView image;
		TextView title;

		public VHTopArticle(View itemView) {
			super(itemView);
			image = (ImageView) itemView.findViewById(R.id.top_article_image);
			title = (TextView) itemView.findViewById(R.id.top_article_title);
		}
	}
}
