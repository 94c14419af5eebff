/*
 * Holds one blog article's fields and carries them between screens as a Parcelable. The nested
 * Mapper builds a list of articles from a JSON object with an "items" array, and compareTo puts
 * newer articles first. The Parcel constructor reads fields back in exactly the order
 * writeToParcel writes them, so the two must change together.
 */
package by.solledex.core.blog;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import by.solledex.core.datastore.JsonMappable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogArticle implements Comparable<BlogArticle>, Parcelable {
	private String    item_id;
	private String    image_url;
	private String    title;
	private String    author;
	private String    content_url;
	private long      published_time;
	/**
	 * Category ids taken from each category's "category_id" when mapped from JSON.
	 */
	private List<Integer> categories;


	public BlogArticle(String id, String imageUrl, String title, String author,
		String contentUrl, long publishedTime, List<Integer> categories) {
		this.item_id = id;
		this.image_url = imageUrl;
		this.title = title;
		this.author = author;
		this.content_url = contentUrl;
		this.published_time = publishedTime;
		this.categories = categories;
	}

	/**
	 * Field order must match writeToParcel one for one, or each value lands in the wrong field.
	 * The categories list is created here before readList fills it, so it is never null after
	 * unparcelling.
	 */
	protected BlogArticle(Parcel in) {
		this.item_id = in.readString();
		this.image_url = in.readString();
		this.title = in.readString();
		this.author = in.readString();
		this.content_url = in.readString();
		this.published_time = in.readLong();
		this.categories = new ArrayList<>();
		in.readList(this.categories, Integer.class.getClassLoader());
	}

	public String getItemId() {
		return item_id;
	}

	public String getImageUrl() {
		return image_url;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getContentUrl() {
		return content_url;
	}

	public long getPublishedTime() {
		return published_time;
	}

	public List<Integer> getCategories() {
		return categories;
	}

	/**
	 * Reversed arguments sort descending by time: an article at 200 comes before one at 100.
	 * Long.compare avoids the overflow that subtracting two longs could cause.
	 */
	@Override public int compareTo(@NonNull BlogArticle otherArticle) {
		return Long.compare(otherArticle.getPublishedTime(), getPublishedTime());
	}

	@Override public int describeContents() {
		return 0;
	}

	@Override public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(item_id);
		parcel.writeString(image_url);
		parcel.writeString(title);
		parcel.writeString(author);
		parcel.writeString(content_url);
		parcel.writeLong(published_time);
		parcel.writeList(categories);
	}

	public static final Creator<BlogArticle> CREATOR = new Creator<BlogArticle>() {
		@Override public BlogArticle createFromParcel(Parcel in) {
			return new BlogArticle(in);
		}

		@Override public BlogArticle[] newArray(int size) {
			return new BlogArticle[size];
		}
	};

	public static class Mapper implements JsonMappable<List<BlogArticle>> {
		@Override public List<BlogArticle> fromJson(JSONObject jsonObject) throws JSONException {
			List<BlogArticle> articleList = new ArrayList<>();
			// A null object yields an empty list, never null. A missing "items", "categories" or
			// article key makes the get calls throw JSONException, which aborts the whole batch.
			if (jsonObject != null) {
				JSONArray items = jsonObject.getJSONArray("items");
				for (int i = 0; i < items.length(); i++) {
					JSONObject jsonArticle = items.getJSONObject(i);
					List<Integer> categories = new ArrayList<>();
					// Each category entry is an object, and only its integer "category_id" is
					// kept.
					JSONArray javaCategories = jsonArticle.getJSONArray("categories");
					for (int catIndex = 0; catIndex < javaCategories.length(); catIndex++) {
						JSONObject category = javaCategories.getJSONObject(catIndex);
						categories.add(category.getInt("category_id"));
					}

					BlogArticle blogArticle = new BlogArticle(jsonArticle.getString("item_id"),
						jsonArticle.getString("image_url"), jsonArticle.getString("title"),
						jsonArticle.getString("author"), jsonArticle.getString("content_url"),
						jsonArticle.getLong("published_time"), categories);
					articleList.add(blogArticle);
				}
			}
			return articleList;
		}

		@Override public JSONObject toJson(List<BlogArticle> articles) throws JSONException {
			throw new UnsupportedOperationException();
		}
	}
}
