/*
 * Binds a list of customer cards to RecyclerView rows, one row per card, showing the card name,
 * the provider name and the card image. WalletWidgetFrag builds it with an already trimmed list
 * and passes itself in. A tap on a row goes back to that fragment's onCardClicked with the card
 * bound at that position. The list reference is stored as given, so its size at layout time sets
 * the row count.
 */
package by.solledex.core.wallet.widget;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.solledex.core.R;
import by.solledex.core.ui.ImageResolver;
import by.solledex.core.wallet.cards.CustomerCardV1;

import java.util.List;

public class WalletWidgetAdapter extends RecyclerView.Adapter<WalletWidgetAdapter.ItemViewHolder> {
    private List<CustomerCardV1> cards;
    private WalletWidgetFrag walletWidgetFrag;

    public WalletWidgetAdapter(List<CustomerCardV1> cards, WalletWidgetFrag walletWidgetFrag) {
        this.cards = cards;
        this.walletWidgetFrag = walletWidgetFrag;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.list_item_wallet_card, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // The card is final so the click listener below captures this bind's card. A recycled
        // holder gets a new listener on its next bind, which replaces the old one, so a tap never
        // reaches a card from an earlier position.
        final CustomerCardV1 card = cards.get(position);
        holder.cardName.setText(card.getName());
        holder.bankName.setText(card.getProvider());
        ImageResolver.resolve(card.getImageUrl(), holder.cardImage);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                walletWidgetFrag.onCardClicked(card);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    /**
     * Looks up the three child views once per inflated row, so binding does not repeat
     * findViewById. The ids belong to list_item_wallet_card.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView cardImage;
        TextView cardName;
        TextView bankName;

        ItemViewHolder(View itemView) {
            super(itemView);
            this.cardImage = (ImageView) itemView.findViewById(R.id.wallet_card_image);
            this.cardName = (TextView) itemView.findViewById(R.id.wallet_card_name);
            this.bankName = (TextView) itemView.findViewById(R.id.wallet_card_bank_name);
        }
    }

}
