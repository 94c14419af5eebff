/*
 * Lists online merchants for a search screen, with one extra action row after them. The fragment
 * passes in a merchant list and a popular flag. Each merchant row shows a name and an image and
 * reports clicks back to the fragment. The final row's text and click action depend on that
 * popular flag.
 */
package by.solledex.core.bestcard.online.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.solledex.core.R;
import by.solledex.core.bestcard.online.Merchant;
import by.solledex.core.ui.ImageResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter positions 0..size-1 map to merchants and position size is the footer row. For example, 3
 * merchants give 4 items, with the footer at position 3. An empty list gives a single footer row.
 */
public class OnlineSearchAdapter extends RecyclerView.Adapter<OnlineSearchAdapter.VHItem> {

    private List<Merchant> merchants = new ArrayList<>();
    /**
     * Placeholder image loaded once in the constructor. Every bind starts from it, and the footer
     * row keeps it.
     */
    private Drawable defaultDrawable;
    private OnlineSearchFrag onlineSearchFrag;
    /**
     * True when the list came from a search with no query text. It decides the footer's text and
     * click behaviour.
     */
    private boolean popular;

    public OnlineSearchAdapter(Context context, OnlineSearchFrag onlineSearchFrag) {
        this.onlineSearchFrag = onlineSearchFrag;
        defaultDrawable = ContextCompat.getDrawable(context, R.drawable.missing_online);
    }

    @Override
    public VHItem onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.list_item_online_search, parent, false);
        return new VHItem(itemView);
    }

    @Override
    public void onBindViewHolder(VHItem holder, int position) {
        // The placeholder is set before the branch, so a recycled holder does not keep the
        // previous row's image while ImageResolver loads the new one.
        holder.image.setImageDrawable(defaultDrawable);
        // The only position outside the merchant list is the footer row.
        if (position != merchants.size()) {
            final Merchant merchant = merchants.get(position);
            holder.text.setText(merchant.getName());
            ImageResolver.resolve(merchant.getImageUrl(), holder.image);
            // The listener is replaced on every bind, so a recycled row never fires for the
            // merchant it showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onlineSearchFrag.onMerchantClick(merchant);
                }
            });
        } else {
            // With no query, the footer offers to search for an unlisted site. After a search, it
            // offers to report the site as missing.
            holder.text.setText(popular ? R.string.website_not_listed : R.string.report_missing_site);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (popular) {
                        onlineSearchFrag.triggerSearchView();
                    } else {
                        onlineSearchFrag.onMerchantNotSeenClick();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra trailing row for the "not listed" / "report missing site" entry
        return merchants.size() + 1;
    }

    /**
     * Stores the given list reference and the flag together. Then it redraws every row, since the
     * footer depends on the flag as well as the list.
     */
    public void setMerchants(List<Merchant> merchants, boolean popular) {
        this.merchants = merchants;
        this.popular = popular;
        notifyDataSetChanged();
    }

    static class VHItem extends RecyclerView.ViewHolder {
        ImageView image;
        TextView text;

        VHItem(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.online_search_image);
            text = (TextView) itemView.findViewById(R.id.online_search_text);
        }
    }

    interface OnMerchantClickListener {
        void onMerchantClick(Merchant merchant);

        void onMerchantNotSeenClick();
    }
}
