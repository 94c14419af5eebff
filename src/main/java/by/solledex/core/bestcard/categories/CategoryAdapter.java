/*
 * Shows categories in a RecyclerView, inflating list_item_category for each row and binding its
 * name and, through ImageResolver, the image at the category's URL. setCategories swaps in a list
 * and refreshes all rows. Each bound row hands its category to the OnCategoryClickListener given
 * at construction.
 */
package by.solledex.core.bestcard.categories;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.solledex.core.R;
import by.solledex.core.ui.ImageResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per category, with its name and image; a tap on a row goes to the listener.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.VHItem> {

    public interface OnCategoryClickListener {
        void onCategoryClick(Category category);
    }

    private final OnCategoryClickListener listener;
    /**
     * Starts empty, so getItemCount is 0 until setCategories is called.
     */
    private List<Category> categories = new ArrayList<>();

    public CategoryAdapter(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the given list itself, not a copy: reordering swaps it in place, and the model shares
     * it.
     */
    public void setCategories(List<Category> categories) {
        this.categories = categories;
        // Rebinds every row, since the adapter can't tell which items changed.
        notifyDataSetChanged();
    }

    /**
     * Returns the live list the adapter shows, not a copy.
     */
    List<Category> getCategories() {
        return categories;
    }

    @Override
    public VHItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_category, parent, false);
        return new VHItem(v);
    }

    @Override
    public void onBindViewHolder(VHItem holder, int position) {
        final Category category = categories.get(position);
        holder.name.setText(category.getName());
        ImageResolver.resolve(category.getImageUrl(), holder.image);
        // Set on every bind because holders are recycled; the captured category is the item at
        // this position when it was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCategoryClick(category);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public static class VHItem extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView image;

        public VHItem(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.category_name);
            image = (ImageView) itemView.findViewById(R.id.category_image);
        }
    }
}
