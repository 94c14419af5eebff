/*
 * Holds one spending category: name, display position, status, transaction category id, image URL,
 * and the credit offers attached after parsing. fromJson and toJson cover only the five scalar
 * fields, not the offers. Parcelable carries all six fields, including the offers. compareTo
 * orders categories by position, ascending.
 */
package by.solledex.core.bestcard.categories;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public final class Category implements Comparable<Category>, Parcelable {

    private final String name;
    /**
     * Mutable so that reordering can renumber it; compareTo sorts on this value.
     */
    private int position;
    private final int status;
    private final int transactionCategoryId;
    private String imageUrl;
    /**
     * Null until setCategoryCreditOffers is called; the interactor removes categories that are
     * still null here.
     */
    private CategoryCreditOffers categoryCreditOffers;

    // Constructor
    public Category(String resName, int resPosition, int resStatus, int resTransactionCategoryId, String resImageUrl) {
        name = resName;
        position = resPosition;
        status = resStatus;
        transactionCategoryId = resTransactionCategoryId;
        imageUrl = resImageUrl;
    }

    // Getters
    public String getName() { return name; }

    public int getPosition() { return position; }

    // Setters
    public void setPosition(int position) { this.position = position; }

    public int getStatus() { return status; }

    public int getTransactionCategoryId() { return transactionCategoryId; }

    public String getImageUrl() { return imageUrl; }

    public CategoryCreditOffers getCategoryCreditOffers() { return categoryCreditOffers; }

    public void setCategoryCreditOffers(CategoryCreditOffers cco) { categoryCreditOffers = cco; }

    /* -- Parcelable interface -- */
    protected Category(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them; any change to one side must
        // be mirrored on the other.
        name = in.readString();
        position = in.readInt();
        status = in.readInt();
        transactionCategoryId = in.readInt();
        imageUrl = in.readString();
        categoryCreditOffers = in.readParcelable(CategoryCreditOffers.class.getClassLoader());
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeInt(position);
        parcel.writeInt(status);
        parcel.writeInt(transactionCategoryId);
        parcel.writeString(imageUrl);
        parcel.writeParcelable(categoryCreditOffers, i);
    }

    /**
     * All five keys are required; getString or getInt throws JSONException when a key is missing
     * or its value cannot be converted.
     */
    public static Category fromJson(JSONObject jsonObject) throws JSONException {
        String name = jsonObject.getString("name");
        int position = jsonObject.getInt("position");
        int status = jsonObject.getInt("status");
        int transactionCategoryId = jsonObject.getInt("transaction_category_id");
        String imageUrl = jsonObject.getString("image_url");

        return new Category(name, position, status, transactionCategoryId, imageUrl);
    }

    /**
     * Writes the same five keys fromJson reads, so a category survives a toJson/fromJson round
     * trip minus its credit offers.
     */
    public static JSONObject toJson(Category category) throws JSONException {
        return new JSONObject()
                .put("name", category.getName())
                .put("position", category.getPosition())
                .put("status", category.getStatus())
                .put("transaction_category_id", category.getTransactionCategoryId())
                .put("image_url", category.getImageUrl());
    }

    @Override
    public int compareTo(@NonNull Category otherCategory) {
        // Ascending by position. For example, position 2 against 5 gives -3, so 2 sorts first.
        return this.position - otherCategory.position;
    }
}
