/*
 * Shows each SpendingPayee as one row of list_item_spending, with the payee's name and its amount
 * formatted through UtilsUi.currencyFormat. onCreateViewHolder inflates a row and VHItem finds its
 * two text views once. onBindViewHolder then fills those views from the payee at the same position
 * in the list.
 */
package by.solledex.core.spending.details;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.solledex.core.R;
import by.solledex.core.other.UtilsUi;

import java.util.List;

/**
 * Lists spending payees with the amount spent with each.
 */
public class SpendingDetailsAdapter extends RecyclerView.Adapter<SpendingDetailsAdapter.VHItem> {

    /**
     * Kept as given, not copied, and read directly by getItemCount and onBindViewHolder, so it
     * must not be null.
     */
    private List<SpendingPayee> payees;

    public SpendingDetailsAdapter(List<SpendingPayee> payees) {
        this.payees = payees;
    }

    @Override
    public VHItem onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Passing false leaves the row unattached, because RecyclerView adds it to parent itself.
        View itemView = inflater.inflate(R.layout.list_item_spending, parent, false);
        return new VHItem(itemView);
    }

    @Override
    public void onBindViewHolder(VHItem vholder, int position) {
        SpendingPayee payee = payees.get(position);
        vholder.name.setText(payee.getName());
        vholder.amount.setText(UtilsUi.currencyFormat.format(payee.getAmount()));
    }

    @Override
    public int getItemCount() {
        return payees.size();
    }

    /**
     * View holder.
     */
    static class VHItem extends RecyclerView.ViewHolder {
        TextView name;
        TextView amount;

        public VHItem(View v) {
            super(v);
            // Found once per holder, so each later bind reuses these references.
            name = (TextView) v.findViewById(R.id.list_item_spending_name);
            amount = (TextView) v.findViewById(R.id.list_item_spending_amount);
        }
    }
}
