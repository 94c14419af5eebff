/*
 * Builds a scrolling transaction history for one card: a fixed card summary cell at the top, then
 * a flat list of date header strings and Transaction rows. The list in data has no entry for the
 * card cell, so getItemCount adds one and every other lookup subtracts one from the position.
 * getItemViewType picks the cell kind from the position and the entry's class, onCreateViewHolder
 * builds the matching view, and onBindViewHolder fills it. setData swaps in a new list from the
 * fragment and redraws everything.
 */
package by.solledex.core.wallet.cards.carddetails.transactions;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.solledex.core.BaseApp;
import by.solledex.core.R;
import by.solledex.core.other.UtilsUi;
import by.solledex.core.transactions.Transaction;
import by.solledex.core.wallet.cards.CustomerCardDetails;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for displaying the transaction data.
 */
public class TransactionHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on when holders are created and
     * bound.
     */
    private static final int TYPE_CARD = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;

    /**
     * Entries are in display order; anything that is not a Transaction is cast to a String header
     * when bound. Starts empty, so only the card cell shows before data arrives.
     */
    private List<Object> data = new ArrayList<>();
    private CustomerCardDetails customerCardDetails;

    public TransactionHistoryAdapter(CustomerCardDetails customerCardDetails) {
        this.customerCardDetails = customerCardDetails;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_CARD) {
            View cardView = inflater.inflate(R.layout.list_card_transaction_history, parent, false);
            holder = new VHCard(cardView);
        } else if (viewType == TYPE_HEADER) {
            // Headers need no layout file: a plain TextView styled here in code is the whole
            // header cell.
            TextView headerText = new TextView(context);
            headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            headerText.setTextColor(ContextCompat.getColor(context, R.color.app_color));
            headerText.setAllCaps(true);
            holder = new VHHeader(headerText);
        } else {
            View itemView = inflater.inflate(R.layout.list_item_transaction_history, parent, false);
            holder = new VHItem(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_CARD) {
            VHCard cardItem = (VHCard) holder;
            cardItem.cardName.setText(customerCardDetails.getOfferName());
            cardItem.bankName.setText(customerCardDetails.getProviderName());
            Picasso.with(BaseApp.getInstance())
                    .load(customerCardDetails.getImageUrl())
                    .placeholder(R.drawable.missing_card)
                    .into(cardItem.cardImage);
        } else if (holder.getItemViewType() == TYPE_HEADER) {

            //Minus 1 as card cell at top
            String headerText = (String) data.get(position - 1);

            TextView textView = (TextView) holder.itemView;
            textView.setText(headerText);

        } else {

            Context context = holder.itemView.getContext();

            //Minus 1 as card cell at top
            Transaction transaction = (Transaction) data.get(position - 1);

            VHItem item = ((VHItem) holder);

            // The override name wins whenever it is non-null; otherwise the merchant's own name
            // shows.
            String merchant = transaction.getOverrideMerchantName() == null ? transaction.getMerchantName() : transaction.getOverrideMerchantName();
            item.merchant.setText(merchant);

            String category = transaction.getOverrideCategoryName() == null ? transaction.getCategoryName() : transaction.getOverrideCategoryName();
            item.category.setText(category);
            // Visibility is set on every bind, not only when hiding, because a recycled row may
            // still be hidden from an earlier transaction with no category.
            item.category.setVisibility(category == null ? View.GONE : View.VISIBLE);

            item.amount.setText(UtilsUi.currencyFormat.format(transaction
                    .getAmount()));
            // Negative amounts show in black, and zero or positive amounts in green; the color is
            // set on each bind so recycled rows don't keep the old one.
            int colorId = transaction.getAmount() < 0 ? R.color.black_54 : R.color.green_87;
            item.amount.setTextColor(ContextCompat.getColor(context, colorId));

        }
    }

    @Override
    public int getItemCount() {
        // One extra cell for the card summary, so an empty list still shows one row.
        return data.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: data of ["Today", txnA, txnB] gives the card at 0, the header at 1 (data[0]),
        // and items at 2 and 3, with a count of 4.
        return position == 0 ? TYPE_CARD : data.get(position - 1) instanceof Transaction ? TYPE_ITEM : TYPE_HEADER;
    }

    public void setData(List<Object> data) {
        // Keeps the caller's list itself, not a copy, and redraws all cells since no finer change
        // is known.
        this.data = data;
        notifyDataSetChanged();
    }

    static class VHItem extends RecyclerView.ViewHolder {
        TextView merchant;
        TextView category;
        TextView amount;

        public VHItem(View itemView) {
            super(itemView);

            merchant = (TextView) itemView.findViewById(R.id.transaction_history_merchant_name);
            category = (TextView) itemView.findViewById(R.id.transaction_history_category_name);
            amount = (TextView) itemView.findViewById(R.id.transaction_history_amount);
        }
    }

    static class VHHeader extends RecyclerView.ViewHolder {
        public VHHeader(View itemView) {
            super(itemView);
        }
    }

    static class VHCard extends RecyclerView.ViewHolder {
        ImageView cardImage;
        TextView cardName;
        TextView bankName;

        public VHCard(View itemView) {
            super(itemView);
            cardImage = (ImageView) itemView.findViewById(R.id.transaction_history_card_image);
            cardName = (TextView) itemView.findViewById(R.id.transaction_history_card_name);
            bankName = (TextView) itemView.findViewById(R.id.transaction_history_bank_name);
        }
    }

}
