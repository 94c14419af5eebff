/*
 * Shows a bank's cards as one scrolling list of section headings, card rows and a single trailing
 * footer row, all driven by one mixed list of objects. The list mixes `LinkCardModel.CardCategory`
 * values, which become headings, with `CardV4` entries, which become card rows. The footer is
 * never stored in that list: it is an extra position just past its end. Tapping a card row or the
 * footer calls back into `LinkCardFrag`, which opens card details, the search bar or the
 * missing-card report.
 */
package by.solledex.core.wallet.banks.link;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.solledex.core.R;
import by.solledex.core.searchcards.CardV4;
import by.solledex.core.ui.ImageResolver;

import java.util.ArrayList;
import java.util.List;

public class LinkCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Card rows and the footer share this view type, because both use the image, title and
     * subtitle layout.
     */
    private static final int ITEM_TYPE = 0;
    private static final int HEADER_TYPE = 1;

    private String bankName;
    private LinkCardFrag linkCardFrag;
    /**
     * Holds category markers and cards in display order; it starts empty, so a fresh adapter shows
     * only the footer.
     */
    private List<Object> results = new ArrayList<>();

    public LinkCardAdapter(String bankName, LinkCardFrag linkCardFrag) {
        this.bankName = bankName;
        this.linkCardFrag = linkCardFrag;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;

        if (viewType == ITEM_TYPE) {
            View itemView = inflater.inflate(R.layout.list_item_link_card, parent, false);
            holder = new VHItem(itemView);
        } else {
            View itemView = inflater.inflate(R.layout.list_header_link_card, parent, false);
            holder = new VHHeader(itemView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A header position always holds a `CardCategory`, because `getItemViewType` only returns
        // `HEADER_TYPE` for non-`CardV4` entries, so the cast is sound.
        if(holder.getItemViewType() == HEADER_TYPE) {
            bindHeader((TextView) holder.itemView, (LinkCardModel.CardCategory) results.get(position));
        } else {
            // The position equal to `results.size()` is the synthetic footer; reading `results`
            // there would go out of bounds.
            if (position == results.size()) {
                bindFooter((VHItem) holder);
            } else {
                bindItem((VHItem) holder, (CardV4) results.get(position));
            }
        }
    }

    /**
     * The header layout's root view is itself the `TextView`. Popular and user headings insert the
     * bank name; any other category, in practice `GENERAL_CARDS` from a search, gets a fixed
     * label.
     */
    private void bindHeader(TextView headerText, LinkCardModel.CardCategory cardCategory) {
        Context context = headerText.getContext();
        if(cardCategory == LinkCardModel.CardCategory.POPULAR_CARDS) {
            headerText.setText(context.getString(R.string.popular_network_cards, bankName));
        } else if(cardCategory == LinkCardModel.CardCategory.USER_CARDS) {
            headerText.setText(context.getString(R.string.my_network_cards, bankName));
        } else {
            headerText.setText(R.string.link_card_results);
        }
    }

    private void bindFooter(VHItem holder) {
        final Context context = holder.itemView.getContext();
        // A `POPULAR_CARDS` marker means the list is the initial bank listing, so the footer
        // offers a full search. Search results lack that marker, so the footer offers to report a
        // missing card instead.
        if(results.contains(LinkCardModel.CardCategory.POPULAR_CARDS)) {
            holder.image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.search_all));
            holder.title.setText(R.string.dont_see_card);
            holder.subtitle.setText(R.string.search_all_cards);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    linkCardFrag.triggerSearchView();
                }
            });
        } else {
            holder.image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.missing_card));
            holder.title.setText(R.string.card_not_listed);
            holder.subtitle.setText(R.string.send_info_on_missing_card);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    linkCardFrag.reportMissingCard();
                }
            });
        }
    }

    private void bindItem(VHItem holder, final CardV4 card) {
        ImageResolver.resolve(card.getImageUrl(), holder.image);
        holder.title.setText(card.getName());
        String subtitle = card.getBank().getName() + " - " + card.getCardNetwork().getName();
        holder.subtitle.setText(subtitle);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linkCardFrag.onCardClick(card);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Adds one for the footer. For example, `[USER_CARDS, cardA, POPULAR_CARDS, cardB]` gives
        // 5 positions, and position 4 is the footer.
        return results.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With the same example, positions 1, 3 and 4 are `ITEM_TYPE`, and 0 and 2 are
        // `HEADER_TYPE`. The `size()` check runs first so the footer position is never passed to
        // `get`.
        return (position == results.size() || results.get(position) instanceof CardV4)? ITEM_TYPE : HEADER_TYPE;
    }

    public void setResults(List<Object> results) {
        // Keeps the caller's list itself and redraws every row.
        this.results = results;
        notifyDataSetChanged();
    }

    static class VHHeader extends RecyclerView.ViewHolder {
        public VHHeader(View itemView) {
            super(itemView);
        }
    }

    static class VHItem extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView subtitle;

        public VHItem(View itemView) {
            super(itemView);

            // These three views are filled by both `bindItem` and `bindFooter`.
            image = (ImageView) itemView.findViewById(R.id.link_card_item_image);
            title = (TextView) itemView.findViewById(R.id.link_card_item_title);
            subtitle = (TextView) itemView.findViewById(R.id.link_card_item_subtitle);
        }
    }
}
