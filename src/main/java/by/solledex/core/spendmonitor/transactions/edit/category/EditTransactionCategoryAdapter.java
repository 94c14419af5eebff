/*
 * Binds categories to rows that show each name and a check mark beside the current category;
 * tapping a row hands that category to the owning fragment. The list and the selection are kept
 * exactly as given and never changed here, so showing a different selection takes a new adapter.
 */
package by.solledex.core.spendmonitor.transactions.edit.category;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.solledex.core.R;

import java.util.List;

/**
 * Adapter to show categories the user can choose from.
 */
public class EditTransactionCategoryAdapter extends RecyclerView.Adapter<EditTransactionCategoryAdapter.VHItem> {
    private EditTransactionCategoryFrag editTransactionCategoryFrag;
    private List<TransactionCategory> categories;
    /**
     * Compared by reference when binding, so a row is checked only when its element is this same
     * object; the category model picks the selection out of the same list it returns.
     */
    private TransactionCategory selectedCategory;

    public EditTransactionCategoryAdapter(List<TransactionCategory> categories, TransactionCategory selectedCategory, EditTransactionCategoryFrag editTransactionCategoryFrag) {
        this.categories = categories;
        this.selectedCategory = selectedCategory;
        this.editTransactionCategoryFrag = editTransactionCategoryFrag;
    }

    @Override
    public VHItem onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item_edit_transaction_category, parent, false);
        return new VHItem(view);
    }

    @Override
    public void onBindViewHolder(VHItem holder, int position) {
        final TransactionCategory category = categories.get(position);

        holder.name.setText(category.getName());
        // Both VISIBLE and GONE are set on each bind because a recycled holder keeps the previous
        // row's visibility.
        holder.check.setVisibility(category == selectedCategory ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures this row's category and replaces whatever listener the
                // recycled holder had.
                editTransactionCategoryFrag.onTransactionCategorySelected(category);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Looks up the two child views once per inflated row so binding does not search the view tree
     * again.
     */
    static class VHItem extends RecyclerView.ViewHolder {
        TextView name;
        ImageView check;

        public VHItem(View view) {
            super(view);

            name = (TextView) view.findViewById(R.id.edit_transaction_category_name);
            check = (ImageView) view.findViewById(R.id.edit_transaction_category_check);
        }
    }
}
