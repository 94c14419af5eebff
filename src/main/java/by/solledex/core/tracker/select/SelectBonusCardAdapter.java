/*
 * Lists the customer's cards for choosing one, with a fixed prompt row on top. SelectBonusCardFrag
 * passes in the card list and itself through the constructor. getItemViewType marks position 0 as
 * the header and every other position as a card, and onCreateViewHolder builds the matching view.
 * A plain TextView serves as the header and an inflated row as each card. Binding fills a card
 * row's name, provider and image, and sends a tap back to SelectBonusCardFrag.onCustomerCardClick.
 */
package by.solledex.core.tracker.select;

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
import by.solledex.core.wallet.cards.CustomerCardV1;

import com.squareup.picasso.Picasso;

import java.util.List;

public class SelectBonusCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes compared in onCreateViewHolder and onBindViewHolder; only position 0 gets
     * TYPE_HEADER.
     */
    private static int TYPE_HEADER = 0;
    private static int TYPE_ITEM = 1;

    private SelectBonusCardFrag selectBonusCardFrag;
    private List<CustomerCardV1> customerCards;

    public SelectBonusCardAdapter(List<CustomerCardV1> customerCards, SelectBonusCardFrag selectBonusCardFrag) {
        this.customerCards = customerCards;
        this.selectBonusCardFrag = selectBonusCardFrag;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        RecyclerView.ViewHolder holder;
        // The header is a bare TextView built in code that already holds its fixed prompt string,
        // so onBindViewHolder has nothing to set for it.
        if (viewType == TYPE_HEADER) {
            TextView header = new TextView(context);
            header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            header.setTextColor(ContextCompat.getColor(context, R.color.black_54));
            header.setText(R.string.bonus_add_message);
            holder = new VHHeader(header);
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            View contentView = inflater.inflate(R.layout.view_bonus_card_header, parent, false);
            holder = new VHItem(contentView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header at position 0 is static; cards start at position 1
        if (holder.getItemViewType() != TYPE_HEADER) {
            // Shift back past the header row: with three cards, position 2 reads card index 1.
            final CustomerCardV1 customerCard = customerCards.get(position - 1);
            VHItem itemHolder = (VHItem) holder;
            itemHolder.cardName.setText(customerCard.getName());
            itemHolder.bankName.setText(customerCard.getProvider());
            // Picasso shows the missing_card drawable while the image loads.
            Picasso.with(BaseApp.getInstance())
                    .load(customerCard.getImageUrl())
                    .placeholder(R.drawable.missing_card)
                    .into(itemHolder.cardImage);

            // The listener is replaced on every bind and captures this position's card, so a
            // recycled row reports the card it now shows.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectBonusCardFrag.onCustomerCardClick(customerCard);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty card list still gives a count of 1 and shows
        // only the prompt.
        return customerCards.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    static class VHHeader extends RecyclerView.ViewHolder {
        public VHHeader(View itemView) {
            super(itemView);
        }
    }

    static class VHItem extends RecyclerView.ViewHolder {
        ImageView cardImage;
        TextView cardName;
        TextView bankName;

        public VHItem(View itemView) {
            super(itemView);
            cardImage = (ImageView) itemView.findViewById(R.id.bonus_card_image);
            cardName = (TextView) itemView.findViewById(R.id.bonus_card_name);
            bankName = (TextView) itemView.findViewById(R.id.bonus_bank_name);
        }
    }
}
