/*
 * Binds a list of CardV4 search results into clickable rows and sends each click to one of the
 * four CardClickListener callbacks. Two rows are not real cards. The id "-1" marks the "search the
 * whole network" row and "-2" the "report a missing card" row; CardSearchResultsFrag appends one
 * of them to its results. Each real card is matched by id against the wallet cards. A card already
 * in the wallet is dimmed and opens the already-added path instead of the add path.
 */
package by.solledex.core.searchcards;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.solledex.core.BaseApp;
import by.solledex.core.R;
import by.solledex.core.wallet.cards.CustomerCardV1;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CardSearchAdapter extends RecyclerView.Adapter<CardSearchAdapter.CardSearchVH> {

    private CardClickListener cardClickListener;
    private List<CardV4> cardsList = new ArrayList<>();
    private List<CustomerCardV1> cardsInWallet;
    /**
     * Either list may be null: the results screen first builds this adapter with two nulls.
     */
    public CardSearchAdapter(CardClickListener cardClickListener, List<CardV4> cardsList, List<CustomerCardV1> cardsInWallet) {
        this.cardClickListener = cardClickListener;
        this.cardsList = cardsList;
        this.cardsInWallet = cardsInWallet;
    }

    @Override
    public CardSearchVH onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.list_item_card_search, parent, false);

        return new CardSearchVH(itemView);
    }

    @Override
    public void onBindViewHolder(CardSearchVH holder, int position) {

        final CardV4 card = cardsList.get(position);

        // The "-1" row shows its substitute icon and uses its description as the subtitle in place
        // of a network name; a click asks the screen to open the search bar.
        if (card.getId().equals("-1")) {
            Picasso.with(BaseApp.getInstance()).load(card.getSubstituteCardIcon())
                    .into(holder.cardImage);
            holder.cardName.setText(card.getName());
            holder.cardNetwork.setText(card.getDescription());

            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cardClickListener.onCardNotSeenClick();
                }
            });
        } else if (card.getId().equals("-2")) {
            // The "-2" row is laid out like the "-1" row, but a click opens the missing-card
            // report.
            Picasso.with(BaseApp.getInstance()).load(card.getSubstituteCardIcon())
                    .into(holder.cardImage);
            holder.cardName.setText(card.getName());
            holder.cardNetwork.setText(card.getDescription());

            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cardClickListener.onReportMissingCardClick();
                }
            });
        } else {
            // This is a linear scan of the wallet for every bound row. With a null wallet list
            // nothing counts as owned, so every row stays clickable for adding.
            boolean existsInWallet = false;
            if (cardsInWallet != null) {
                for (CustomerCardV1 customerCard : cardsInWallet) {
                    // The compare runs from the wallet card's id, so a null card id here does not
                    // throw. card.getId() is already known to be non-null, because the checks at
                    // the top would have thrown.
                    if (customerCard.getCardId().equals(card.getId())) {
                        existsInWallet = true;
                        break;
                    }
                }
            }

            Picasso.with(BaseApp.getInstance()).load(card.getImageUrl())
                    .placeholder(R.drawable.missing_card)
                    .into(holder.cardImage);
            holder.cardName.setText(card.getName());
            // Real cards must carry a network, since its name fills the subtitle.
            holder.cardNetwork.setText(card.getCardNetwork().getName());

            // Rows are recycled, so alpha is set on both branches. Otherwise a dimmed row could
            // stay dimmed when it is reused for a card that is not owned.
            holder.itemContainer.setAlpha(existsInWallet ? 0.3f : 1);
            // The anonymous listener can only capture a final local, and existsInWallet is
            // reassigned above, so it is copied here.
            final boolean finalExistsInWallet = existsInWallet;
            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!finalExistsInWallet) {
                        cardClickListener.onCardClick(card);
                    } else {
                        cardClickListener.onCustomerCardClick(card);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so the adapter built empty at setup draws nothing until
        // results arrive.
        return cardsList != null ? cardsList.size() : 0;
    }

    /**
     * Exactly one of these four methods fires per row click, chosen by the row's id and whether
     * the card is in the wallet.
     */
    public interface CardClickListener {
        void onCardClick(CardV4 card);
        void onCustomerCardClick(CardV4 card);
        void onCardNotSeenClick();
        void onReportMissingCardClick();
    }

    public class CardSearchVH extends RecyclerView.ViewHolder {

        View itemContainer;
        ImageView cardImage;
        TextView cardName;
        TextView cardNetwork;

        public CardSearchVH(View itemView) {
            super(itemView);
            this.itemContainer = itemView.findViewById(R.id.search_card_item_container);
            this.cardImage = (ImageView) itemView.findViewById(R.id.search_card_image);
            this.cardName = (TextView) itemView.findViewById(R.id.search_card_name);
            this.cardNetwork = (TextView) itemView.findViewById(R.id.search_card_network_name);
        }
    }

}
