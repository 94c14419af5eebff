/*
 * Backs the home-screen recent transactions list. The constructor passes the given transactions
 * through Util.trim with a limit of 3. Each bound row shows the merchant, the category, the signed
 * amount and the card image, and taps go to the listener.
 */
package by.solledex.core.transactions.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.solledex.core.BaseApp;
import by.solledex.core.R;
import by.solledex.core.other.Util;
import by.solledex.core.other.UtilsUi;
import by.solledex.core.transactions.Transaction;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Class used to provide adapter for a recycler view to show recent transactions in home screen
 */
public class TransactionsWidgetAdapter extends RecyclerView.Adapter<TransactionsWidgetAdapter.VHItem> {

    private List<Transaction> transactions;
    private OnTransactionClickListener listener;

    public TransactionsWidgetAdapter(List<Transaction> transactionList, OnTransactionClickListener listener) {
        this.transactions = Util.trim(transactionList,3);
        this.listener = listener;
    }

    @Override
    public VHItem onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.list_item_transactions, viewGroup, false);
        return new VHItem(view);
    }

    @Override
    public void onBindViewHolder(VHItem vh, int i) {
        Context context = vh.itemView.getContext();
        // The transaction is final so that the click listener created below captures this row's
        // own item. A recycled holder gets a new listener each time it is rebound, replacing the
        // old one.
        final Transaction transaction = transactions.get(i);

        // A user override name wins, and the provider's merchant name is used only when no
        // override is set.
        String merchantName = transaction.getOverrideMerchantName();
        if (merchantName == null) {
            merchantName = transaction.getMerchantName();
        }
        vh.merchant.setText(merchantName);

        String categoryName = transaction.getOverrideCategoryName();
        if (categoryName == null) {
            categoryName = transaction.getCategoryName();
        }
        vh.category.setText(categoryName);
        // If neither an override nor an original category exists, the label is hidden rather than
        // shown empty.
        vh.category.setVisibility(categoryName == null ? View.GONE : View.VISIBLE);

        vh.amount.setText(UtilsUi.currencyFormat.format(transaction.getAmount()));

        // Negative amounts use the dim black color and zero or positive amounts use green. For
        // example, -12.5 shows in black and 0 shows in green.
        int amountColorRes = transaction.getAmount() < 0 ? R.color.black_54 : R.color.green_87;
        vh.amount.setTextColor(ContextCompat.getColor(context, amountColorRes));

        // getCard must not be null here, which holds because TransactionsModel only keeps
        // transactions it has matched to a card. The missing_card drawable is shown until the
        // image loads.
        Picasso.with(BaseApp.getInstance())
                .load(transaction.getCard().getImageUrl())
                .placeholder(R.drawable.missing_card)
                .into(vh.cardImage);

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTransactionClick(transaction);
            }
        });
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    /**
     * Holds the row's child views, looked up once per inflated layout so that binding does not
     * search the view tree again.
     */
    static class VHItem extends RecyclerView.ViewHolder {
        ImageView cardImage;
        TextView merchant;
        TextView amount;
        TextView category;

        VHItem(View view) {
            super(view);
            cardImage = (ImageView) view.findViewById(R.id.transaction_card_image);
            merchant = (TextView) view.findViewById(R.id.transaction_merchant);
            category = (TextView) view.findViewById(R.id.transaction_category);
            amount = (TextView) view.findViewById(R.id.transaction_amount);
        }
    }

    public interface OnTransactionClickListener {
        void onTransactionClick(Transaction transaction);
    }

}
