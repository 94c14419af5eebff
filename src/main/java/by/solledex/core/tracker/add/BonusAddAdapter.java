/*
 * Feeds a list of bonus offers into a RecyclerView as plain text rows and sends a tapped row's
 * offer back to the fragment that created it. Rows are bare TextViews built in code, so the holder
 * needs no view lookups.
 */
package by.solledex.core.tracker.add;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.solledex.core.R;
import by.solledex.core.tracker.BonusOffer;

import java.util.List;

public class BonusAddAdapter extends RecyclerView.Adapter<BonusAddAdapter.VHItem> {
    /**
     * Kept by reference; getItemCount reads its size at each call.
     */
    private List<BonusOffer> bonusOffers;
    private BonusAddFrag bonusAddFrag;

    public BonusAddAdapter(List<BonusOffer> bonusOffers, BonusAddFrag bonusAddFrag) {
        this.bonusOffers = bonusOffers;
        this.bonusAddFrag = bonusAddFrag;
    }

    @Override
    public VHItem onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(ContextCompat.getColor(context, R.color.black_87));

        return new VHItem(textView);
    }

    @Override
    public void onBindViewHolder(VHItem holder, int position) {
        final BonusOffer bonusOffer = bonusOffers.get(position);
        ((TextView) holder.itemView).setText(bonusOffer.getExtendedDescription());

        // A fresh listener on each bind, so a recycled row always reports the offer now at its
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bonusAddFrag.onBonusOfferClick(bonusOffer);
            }
        });
    }

    @Override
    public int getItemCount() {
        return bonusOffers.size();
    }

    /**
     * Only wraps itemView; binding casts it back to TextView.
     */
    static class VHItem extends RecyclerView.ViewHolder {
        public VHItem(View itemView) {
            super(itemView);
        }
    }
}
