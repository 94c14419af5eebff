/*
 * Binds a list of NearbyVenue objects to rows showing the venue name, its address and the image of
 * its first ranked card. Each row click is passed to the OnVenueClickListener given at
 * construction, and NearbyFrag supplies itself as that listener. The list is kept by reference
 * rather than copied, so RecyclerView sees later changes to it only when it rebinds.
 */
package by.solledex.core.bestcard.nearby;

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
import by.solledex.core.ui.ImageResolver;

import java.util.List;

public class NearbyAdapter extends RecyclerView.Adapter<NearbyAdapter.VHItem> {
    private List<NearbyVenue> venues;
    private OnVenueClickListener listener;
    private Drawable defaultCardImage;

    public NearbyAdapter(Context context, List<NearbyVenue> venues, OnVenueClickListener listener) {
        this.venues = venues;
        this.listener = listener;
        // Loaded once and reused for every row whose venue has no ranked cards.
        defaultCardImage = ContextCompat.getDrawable(context, R.drawable.missing_card);
    }

    @Override
    public VHItem onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.list_item_nearby, parent, false);
        return new VHItem(itemView);
    }

    @Override
    public void onBindViewHolder(VHItem holder, int position) {
        final NearbyVenue venue = venues.get(position);
        holder.venueName.setText(venue.getName());

        // Visibility is set in both branches because a recycled holder keeps the state of the
        // venue it showed before.
        if (venue.getAddress() == null) {
            holder.venueLocation.setVisibility(View.GONE);
        } else {
            holder.venueLocation.setVisibility(View.VISIBLE);
            holder.venueLocation.setText(venue.getAddress());
        }

        // The first ranked card is treated as the top one. An empty list falls back to the
        // missing_card image.
        if (!venue.getRankedCards().isEmpty()) {
            RankedCard topRankedCard = venue.getRankedCards().get(0);
            ImageResolver.resolve(topRankedCard.getImageUrl(), holder.cardImage);
        } else {
            holder.cardImage.setImageDrawable(defaultCardImage);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null listener, rows still bind but clicks do nothing.
                if (listener != null) {
                    listener.onVenueClick(venue);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return venues.size();
    }

    static class VHItem extends RecyclerView.ViewHolder {
        private ImageView cardImage;
        private TextView venueName;
        private TextView venueLocation;

        VHItem(View itemView) {
            super(itemView);
            cardImage = (ImageView) itemView.findViewById(R.id.nearby_card_image);
            venueName = (TextView) itemView.findViewById(R.id.nearby_venue_name);
            venueLocation = (TextView) itemView.findViewById(R.id.nearby_venue_location);
        }
    }

    public interface OnVenueClickListener {
        void onVenueClick(NearbyVenue venue);
    }
}
