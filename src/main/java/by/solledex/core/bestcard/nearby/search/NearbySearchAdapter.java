/*
 * Keeps its own copy of the entry strings and shows each in a simple_list_item_1 row in the
 * current text colour, both given at construction. addEntries replaces the whole copy and
 * setTextColor recolours the rows, each by rebinding all rows. A tap hands the row's string to the
 * owning fragment.
 */
package by.solledex.core.bestcard.nearby.search;

import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The list under the nearby search fields: plain text rows in one colour. A tap on a row goes to
 * NearbySearchFrag.entryClicked.
 */
public class NearbySearchAdapter extends RecyclerView.Adapter<NearbySearchAdapter.VHItem> {

    /**
     * The constructor and addEntries copy entries in, so later changes to a caller's list don't
     * show.
     */
    private final List<String> entries = new ArrayList<>();
    @ColorInt private int textColor;
    private final NearbySearchFrag frag;

    public NearbySearchAdapter(List<String> entries, @ColorInt int textColor, NearbySearchFrag frag) {
        this.entries.addAll(entries);
        this.textColor = textColor;
        this.frag = frag;
    }

    public void setTextColor(@ColorInt int color) {
        textColor = color;
        // Rebinds all rows so rows already on screen take the new colour.
        notifyDataSetChanged();
    }

    /**
     * Replaces the shown entries with the given ones.
     */
    public void addEntries(List<String> entries) {
        this.entries.clear();
        this.entries.addAll(entries);
        notifyDataSetChanged();
    }

    @Override
    public VHItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new VHItem(v);
    }

    @Override
    public void onBindViewHolder(VHItem holder, int position) {
        final String entry = entries.get(position);
        holder.text.setText(entry);
        // Set on each bind, since a recycled row may still carry an older colour.
        holder.text.setTextColor(textColor);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frag.entryClicked(entry);
            }
        });
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    static class VHItem extends RecyclerView.ViewHolder {
        final TextView text;

        VHItem(View itemView) {
            super(itemView);
            // text1 is the TextView inside android.R.layout.simple_list_item_1.
            text = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }
}
