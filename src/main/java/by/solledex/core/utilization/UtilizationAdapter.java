/*
 * A RecyclerView adapter that shows one row per card: the name, bank and image, the balance and
 * limit as currency, and the utilization as both text and progress. onCreateViewHolder inflates
 * the row layout, and VHItem looks up its child views once. onBindViewHolder then fills them from
 * the item at that position. The adapter keeps the list it is given rather than a copy, so later
 * changes to that list only show after a RecyclerView notify call.
 */
package by.solledex.core.utilization;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import by.solledex.core.BaseApp;
import by.solledex.core.R;
import by.solledex.core.other.UtilsUi;

import com.squareup.picasso.Picasso;

import java.util.List;

public class UtilizationAdapter extends RecyclerView.Adapter<UtilizationAdapter.VHItem> {

    private List<CardCreditUtilization> items;

    public UtilizationAdapter(List<CardCreditUtilization> items) {
        this.items = items;
    }

    @Override
    public VHItem onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Passing parent with attachToRoot false lets the layout's size parameters apply while
        // leaving it to the RecyclerView to add the row.
        View itemView = inflater.inflate(R.layout.list_item_utilization, parent, false);
        return new VHItem(itemView);
    }

    @Override
    public void onBindViewHolder(VHItem holder, int position) {
        CardCreditUtilization item = items.get(position);

        holder.cardName.setText(item.getCardName());
        holder.bankName.setText(item.getBankName());

        // missing_card shows while the image loads. Because Picasso ties requests to the target
        // view, a recycled holder's earlier request is replaced.
        Picasso.with(BaseApp.getInstance()).load(item.getCardImage()).
                placeholder(R.drawable.missing_card).into(holder.cardImage);

        CreditUtilization creditUtilization = item.getCreditUtilization();
        holder.balance.setText(UtilsUi.currencyFormat.format(creditUtilization.getBalance()));
        holder.credit.setText(UtilsUi.currencyFormat.format(creditUtilization.getCredit()));

        // Example: a utilization of 25 displays as "25%". The same integer then drives the bar,
        // whose scale comes from its layout.
        String progressAmount = creditUtilization.getUtilization() + "%";
        holder.creditProgressAmount.setText(progressAmount);

        holder.creditProgressBar.setProgress(creditUtilization.getUtilization());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches a row's views so that binding needs no findViewById lookups.
     */
    static class VHItem extends RecyclerView.ViewHolder {

        ImageView cardImage;
        TextView cardName;
        TextView bankName;
        TextView balance;
        TextView credit;
        ProgressBar creditProgressBar;
        TextView creditProgressAmount;

        public VHItem(View itemView) {
            super(itemView);

            cardImage = itemView.findViewById(R.id.utilization_card_image);
            cardName = itemView.findViewById(R.id.utilization_card_name);
            bankName = itemView.findViewById(R.id.utilization_bank_name);
            balance = itemView.findViewById(R.id.utilization_balance);
            credit = itemView.findViewById(R.id.utilization_credit);
            creditProgressBar = itemView.findViewById(R.id.utilization_credit_progress_bar);
            creditProgressAmount = itemView.findViewById(R.id.utilization_credit_progress_amount);
        }
    }
}
