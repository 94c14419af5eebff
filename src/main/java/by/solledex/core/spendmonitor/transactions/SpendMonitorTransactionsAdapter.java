/*
 * Renders a flat list that mixes date headers and spend transactions in a RecyclerView, choosing
 * each row type from the runtime class of the element. The fragment supplies the list through
 * setData. getItemViewType classifies each position, onCreateViewHolder builds a plain styled
 * TextView for headers or inflates the item layout for transactions, and onBindViewHolder fills
 * the holder. Taps on a transaction row go back to the fragment passed to the constructor.
 */
package by.solledex.core.spendmonitor.transactions;

import android.content.Context;
import android.graphics.Color;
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

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SpendMonitorTransactionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private SpendMonitorTransactionsFrag spendMonitorTransactionsFrag;
    /**
     * Starts empty so getItemCount returns 0 before the first setData; setData later replaces the
     * reference itself rather than copying elements into it.
     */
    private List<Object> data = new ArrayList<>();
    /**
     * Only these two types exist; getItemViewType falls back to TYPE_HEADER for any element that
     * is not a Transaction.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    static class VHHeader extends RecyclerView.ViewHolder {
        public VHHeader(View v) {
            super(v);
        }
    }

    static class VHItem extends RecyclerView.ViewHolder {

        /**
         * Colored strip whose background shows whether the transaction earned less reward than its
         * optimal amount.
         */
        View indicator;
        ImageView cardImage;
        TextView merchant;
        TextView category;
        TextView amount;

        /**
         * Looks up the child views once per holder, so rebinding a recycled row does not repeat
         * findViewById.
         */
        public VHItem(View v) {
            super(v);

            indicator = v.findViewById(R.id.spend_monitor_transaction_indicator);
            cardImage = (ImageView) v.findViewById(R.id.spend_monitor_transaction_card_image);
            merchant = (TextView) v.findViewById(R.id.spend_monitor_transaction_merchant);
            category = (TextView) v.findViewById(R.id.spend_monitor_transaction_category);
            amount = (TextView) v.findViewById(R.id.spend_monitor_transaction_amount);
        }
    }

    public SpendMonitorTransactionsAdapter(SpendMonitorTransactionsFrag spendMonitorTransactionsFrag) {
        this.spendMonitorTransactionsFrag = spendMonitorTransactionsFrag;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        RecyclerView.ViewHolder viewHolder;

        // Headers have no XML layout: a bare TextView with 10dp side padding and 12sp all-caps
        // text in the app color, whose text onBindViewHolder sets directly on itemView.
        if (viewType == TYPE_HEADER) {
            TextView headerView = new TextView(context);
            int px10 = UtilsUi.getDipValue(10);
            headerView.setPadding(px10, 0, px10, 0);
            headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            headerView.setTextColor(ContextCompat.getColor(context, R.color.app_color));
            headerView.setAllCaps(true);
            viewHolder = new VHHeader(headerView);
        } else {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View v = layoutInflater.inflate(R.layout.list_item_spend_monitor_transactions, parent, false);
            viewHolder = new VHItem(v);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder.getItemViewType() == TYPE_HEADER) {
            // Every element not classified as a Transaction reaches this branch and must be a
            // String, otherwise the cast throws ClassCastException.
            String string = (String) data.get(position);
            ((TextView) holder.itemView).setText(string);
        } else {

            Context context = holder.itemView.getContext();
            final Transaction transaction = (Transaction) data.get(position);
            VHItem viewHolder = (VHItem) holder;

            String merchantName;

            // A non-null override name takes precedence over the merchant name; the category below
            // follows the same rule.
            if (transaction.getOverrideMerchantName() == null) {
                merchantName = transaction.getMerchantName();
            } else {
                merchantName = transaction.getOverrideMerchantName();
            }

            viewHolder.merchant.setText(merchantName);

            String categoryName;

            if (transaction.getOverrideCategoryName() == null) {
                categoryName = transaction.getCategoryName();
            } else {
                categoryName = transaction.getOverrideCategoryName();
            }

            viewHolder.category.setText(categoryName);

            // A null category hides the view with GONE so it takes no space in the row.
            int categoryVisibility = categoryName == null ? View.GONE : View.VISIBLE;
            viewHolder.category.setVisibility(categoryVisibility);

            viewHolder.amount.setText(UtilsUi.currencyFormat.format(transaction.getAmount()));
            // Amounts below zero are drawn in black_54 and zero or above in green_87, e.g. -12.50
            // is black and 0 is green.
            int amountColor = transaction.getAmount() < 0 ? R.color.black_54 : R.color.green_87;
            viewHolder.amount.setTextColor(ContextCompat.getColor(context, amountColor));

            // Picasso is given the application instance rather than the row's context;
            // missing_card is shown while the card image loads.
            Picasso.with(BaseApp.getInstance())
                    .load(transaction.getCard().getImageUrl())
                    .placeholder(R.drawable.missing_card)
                    .into(viewHolder.cardImage);

            // Red means the transaction earned less than its optimal reward, the same condition
            // the missed-rewards filter keeps; e.g. earned 1.0 against optimal 1.5 is red, while
            // 1.5 against 1.5 is fresh_green.
            int indicatorColor = transaction.getRewardEarned() < transaction.getOptimalRewardEarned() ? Color.RED : ContextCompat.getColor(context, R.color.fresh_green);
            viewHolder.indicator.setBackgroundColor(indicatorColor);

            // The listener is replaced on every bind, so a recycled row always reports the
            // transaction it currently shows.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spendMonitorTransactionsFrag.onTransactionClick(transaction);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {

        int type = TYPE_HEADER;

        // Classification depends only on the element's runtime class, so headers and transactions
        // may be interleaved in any order.
        Object object = data.get(position);

        if (object instanceof Transaction) {
            type = TYPE_ITEM;
        }

        return type;
    }

    public void setData(List<Object> data) {
        // notifyDataSetChanged rebinds every row because no per-item change is computed.
        this.data = data;
        notifyDataSetChanged();
    }
}
