/*
 * Feeds the spending category list. Each row is inflated from list_item_spending, and its holder
 * caches the name and amount TextViews. Binding writes the category name, its amount formatted
 * through UtilsUi.currencyFormat, and a click listener that hands the row's category back to the
 * owning SpendingFrag. The list is read live, so its current size drives getItemCount.
 */
package by.solledex.core.spending;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.solledex.core.R;
import by.solledex.core.other.UtilsUi;

import java.util.List;

public class SpendingAdapter extends RecyclerView.Adapter<SpendingAdapter.VHItem> {

    private List<SpendingCategory> categories;

    private SpendingFrag spendingFrag;

    public SpendingAdapter(List<SpendingCategory> categories, SpendingFrag spendingFrag) {
        this.categories = categories;
        this.spendingFrag = spendingFrag;
    }

    @Override
    public VHItem onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.list_item_spending, parent, false);
        return new VHItem(itemView);
    }

    @Override
    public void onBindViewHolder(VHItem holder, int position) {

        // The captured final category ties each click to the item bound now; when a recycled
        // holder is bound again, its new listener replaces this one.
        final SpendingCategory category = categories.get(position);
        holder.name.setText(category.getName());
        holder.amount.setText(UtilsUi.currencyFormat.format(category.getAmount()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                spendingFrag.onSpendingCategoryClick(category);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class VHItem extends RecyclerView.ViewHolder {

        TextView name;
        TextView amount;

        public VHItem(View itemView) {
            super(itemView);

            this.name = (TextView) itemView.findViewById(R.id.list_item_spending_name);
            this.amount = (TextView) itemView.findViewById(R.id.list_item_spending_amount);
        }

    }
}
