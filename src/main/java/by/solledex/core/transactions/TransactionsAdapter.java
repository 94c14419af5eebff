/*
 * Shows a flat list that mixes section headings with transactions. setData receives a List<Object>
 * in which String entries are headings and Transaction entries are rows. getItemViewType tells
 * them apart with instanceof, and onCreateViewHolder builds a styled TextView or inflates the row
 * layout to match. Binding a row prefers override values over originals, colours the amount by its
 * sign and loads the card image through Picasso.
 */
package by.solledex.core.transactions;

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

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class TransactionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Starts empty, so getItemCount is 0 before setData. Any element that is not a Transaction
     * must be a String, because onBindViewHolder casts it.
     */
    private List<Object> data = new ArrayList<>();

    public TransactionsAdapter() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_HEADER) {
            // The heading style (14sp, app colour, all caps) is fixed at creation; only the text
            // changes on bind.
            TextView header = new TextView(context);
            header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            header.setTextColor(ContextCompat.getColor(context, R.color.app_color));
            header.setAllCaps(true);
            holder = new VHHeader(header);
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            View rootView = inflater.inflate(R.layout.list_item_transactions, parent, false);
            holder = new VHItem(rootView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_HEADER) {
            String header = (String) data.get(position);
            ((TextView) holder.itemView).setText(header);
        } else {
            Context context = holder.itemView.getContext();
            Transaction transaction = (Transaction) data.get(position);
            VHItem item = (VHItem) holder;

            // A non-null override merchant name wins over the server's merchant.
            String merchant = transaction.getOverrideMerchantName() == null ? transaction.getMerchantName() : transaction.getOverrideMerchantName();
            item.merchant.setText(merchant);

            // Chosen the same way, override first, but here both names can be null.
            String category = transaction.getOverrideCategoryName() == null ? transaction.getCategoryName() : transaction.getOverrideCategoryName();
            item.category.setText(category);
            // With neither an override nor an original category name, the category line is removed
            // from layout instead of showing empty.
            item.category.setVisibility(category == null ? View.GONE : View.VISIBLE);

            item.amount.setText(UtilsUi.currencyFormat.format(transaction.getAmount()));
            // Only negative amounts get the grey colour: -12.50 gives black_54, while 0 and 12.50
            // give green_87.
            int amountColor = transaction.getAmount() < 0 ? R.color.black_54 : R.color.green_87;
            item.amount.setTextColor(ContextCompat.getColor(context, amountColor));

            // Needs getCard() to be non-null, and Mapper never fills it, so the card must be
            // attached with setCard before the list is shown.
            Picasso.with(BaseApp.getInstance())
                    .load(transaction.getCard().getImageUrl())
                    .placeholder(R.drawable.missing_card)
                    .into(item.cardImage);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a Transaction counts as a header.
        return data.get(position) instanceof Transaction ? TYPE_ITEM : TYPE_HEADER;
    }

    public void setData(List<Object> data) {
        // The list is kept by reference, not copied, and every row is redrawn. Changing that list
        // later without calling setData again leaves the rows out of step.
        this.data = data;
        notifyDataSetChanged();
    }

    static class VHHeader extends RecyclerView.ViewHolder {

        public VHHeader(View itemView) {
            super(itemView);
        }
    }

    static class VHItem extends RecyclerView.ViewHolder {

        ImageView cardImage;
        TextView merchant;
        TextView category;
        TextView amount;

        VHItem(View itemView) {
            super(itemView);
            cardImage = (ImageView) itemView.findViewById(R.id.transaction_card_image);
            merchant = (TextView) itemView.findViewById(R.id.transaction_merchant);
            category = (TextView) itemView.findViewById(R.id.transaction_category);
            amount = (TextView) itemView.findViewById(R.id.transaction_amount);
        }
    }
}
