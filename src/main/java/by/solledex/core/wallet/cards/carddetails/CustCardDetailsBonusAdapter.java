/*
 * Shows a list of Bonus entries in a RecyclerView, one BonusDetailsView per row. The row views are
 * built in code rather than inflated from a layout, and each bind passes the Bonus at that
 * position to the view's setViewState.
 */
package by.solledex.core.wallet.cards.carddetails;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import by.solledex.core.tracker.Bonus;
import by.solledex.core.tracker.BonusDetailsView;

import java.util.List;

public class CustCardDetailsBonusAdapter extends RecyclerView.Adapter<CustCardDetailsBonusAdapter.VHItem> {

    private List<Bonus> bonuses;

    /**
     * The list is held by reference; if it changes, the adapter must be notified before the rows
     * update.
     */
    public CustCardDetailsBonusAdapter(List<Bonus> bonuses) {
        this.bonuses = bonuses;
    }

    @Override
    public VHItem onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Built with a null attribute set and no layout params from the parent.
        BonusDetailsView itemView = new BonusDetailsView(viewGroup.getContext(), null);
        return new VHItem(itemView);
    }

    @Override
    public void onBindViewHolder(VHItem holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates BonusDetailsView items.
        BonusDetailsView bonusDetailsView = (BonusDetailsView) holder.itemView;
        bonusDetailsView.setViewState(bonuses.get(position));
    }

    @Override
    public int getItemCount() {
        return bonuses.size();
    }

    /**
     * Holds no fields of its own; all per-row state lives in the BonusDetailsView.
     */
    static class VHItem extends RecyclerView.ViewHolder {
        public VHItem(View itemView) {
            super(itemView);
        }
    }
}
