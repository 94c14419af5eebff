/*
 * Binds a list of CardOptionViewModel entries to tiles in a RecyclerView. Each tile shows the
 * option's icon and label, and a tap on it is forwarded to the fragment's onCardOptionClick
 * together with the tapped view. The adapter keeps the caller's list by reference, so if the list
 * changes, the caller has to notify the adapter before the tiles update.
 */
package by.solledex.core.wallet.cards.carddetails;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.solledex.core.R;

import java.util.List;

public class CardOptionsAdapter extends RecyclerView.Adapter<CardOptionsAdapter.CardOptionVH> {
    List<CardOptionViewModel> cardOptionsList;
    Context context;
    CustCardDetailsFrag customerCardDetailsFrag;
    /**
     * The list and the fragment are stored as passed in; the fragment receives every tile click.
     */
    public CardOptionsAdapter(Context context, List<CardOptionViewModel> cardOptionsList, CustCardDetailsFrag customerCardDetailsFrag) {
        this.cardOptionsList = cardOptionsList;
        this.context = context;
        this.customerCardDetailsFrag = customerCardDetailsFrag;
    }


    @Override
    public CardOptionVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Get a reference to the LayoutInflater
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Get our View from the XML layout
        View tileView = inflater.inflate(R.layout.card_option_tile, parent, false);

        CardOptionVH viewHolder = new CardOptionVH(tileView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CardOptionVH holder, int position) {
        // Declared final so the anonymous listener can capture it. The listener is replaced on
        // every bind, so a recycled holder always reports the option at its current position and
        // never a stale one.
        final CardOptionViewModel option = cardOptionsList.get(position);
        holder.layoutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customerCardDetailsFrag.onCardOptionClick(option, v);
            }
        });
        holder.icon.setImageDrawable(option.getIconDrawable());
        holder.textLabel.setText(option.getTextLabel());
    }

    @Override
    public int getItemCount() {
        return cardOptionsList.size();
    }

    /**
     * Looks up the container, icon and label once when the holder is created, so binding does not
     * repeat the findViewById calls.
     */
    static class CardOptionVH extends RecyclerView.ViewHolder {
        public View layoutContainer;
        public ImageView icon;
        public TextView textLabel;
        public CardOptionVH(View itemView) {
            super(itemView);
            layoutContainer = itemView.findViewById(R.id.card_option_tile);
            icon = itemView.findViewById(R.id.card_option_icon);
            textLabel = itemView.findViewById(R.id.card_option_text_label);
        }
    }
}
