/*
 * Shows the customer's wallet cards as a list that can be reordered by dragging and tapped to open
 * a card. Each row wraps the card layout inside a draggable container. A tap goes to the click
 * listener, and each swap from the drag helper reorders the internal list, renumbers the two moved
 * cards and tells the swap listener. The fragment later reads the live order through
 * getOrderedCards.
 */
package by.solledex.core.wallet.cards.cardslist;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.solledex.core.BaseApp;
import by.solledex.core.R;
import by.solledex.core.ui.DraggableAdapter;
import by.solledex.core.wallet.cards.CustomerCardV1;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustCardListAdapter extends RecyclerView.Adapter<CustCardListAdapter.VHItem> implements DraggableAdapter {

    WalletCardSwapListener mCardSwapListener;
    CustCardClickListener custCardClickListener;

    private List<CustomerCardV1> mCustomerCards = new ArrayList<>();

    public CustCardListAdapter(WalletCardSwapListener cardSwapListener, CustCardClickListener cardClickListener) {
        super();
        mCardSwapListener = cardSwapListener;
        custCardClickListener = cardClickListener;
    }

    @Override
    public CustCardListAdapter.VHItem onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // The draggable wrapper is inflated first and the card layout is added into its content
        // holder, so the holder's view is the wrapper.
        View draggable = inflater.inflate(R.layout.list_item_draggable, parent, false);
        ViewGroup contentHolder = (ViewGroup) draggable.findViewById(R.id.draggable_item_content);
        inflater.inflate(R.layout.list_item_customer_card, contentHolder);
        return new VHItem(draggable);
    }

    @Override
    public void onBindViewHolder(CustCardListAdapter.VHItem holder, int position) {

        final CustomerCardV1 card = mCustomerCards.get(position);

        Picasso.with(BaseApp.getInstance())
                .load(card.getImageUrl())
                .placeholder(R.drawable.missing_card)
                .into(holder.cardArt);
        holder.cardTitle.setText(card.getName());
        // The listener captures this bind's card, so a recycled row opens the card it currently
        // shows.
        holder.cardItemContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                custCardClickListener.onCardClickedInWallet(card);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mCustomerCards.size();
    }

    public void addCards(List<CustomerCardV1> cards) {
        // Copies the given cards into the adapter's own list, replacing all earlier ones.
        mCustomerCards.clear();
        mCustomerCards.addAll(cards);
        notifyDataSetChanged();
    }

    public class VHItem extends RecyclerView.ViewHolder {

        ImageView cardArt;
        TextView cardTitle;
        View cardItemContainer;

        public VHItem(View itemView) {
            super(itemView);
            cardItemContainer = itemView.findViewById(R.id.list_card_item_container);
            cardArt = (ImageView) itemView.findViewById(R.id.card_item_image);
            cardTitle = (TextView) itemView.findViewById(R.id.card_item_name);
        }
    }

    public List<CustomerCardV1> getOrderedCards() {
        // Returns the live list, so it carries every swap made so far.
        return mCustomerCards;
    }

    @Override
    public void swap(int firstPosition, int secondPosition) {

        Collections.swap(mCustomerCards, firstPosition, secondPosition);
        notifyItemMoved(firstPosition, secondPosition);

        // Positions are 1-based. Example: swap(0, 1) moves card B to index 0 with position 1 and
        // card A to index 1 with position 2; no other card is renumbered.
        mCustomerCards.get(firstPosition).setPosition(firstPosition + 1);
        mCustomerCards.get(secondPosition).setPosition(secondPosition + 1);

        //Sets the boolean for the frag to check on onStop
        mCardSwapListener.onCardsReordered();

    }

    public interface CustomerCardClicklistener {
        void onCardClickedInWallet(CustomerCardV1 customerCard);
    }
}
