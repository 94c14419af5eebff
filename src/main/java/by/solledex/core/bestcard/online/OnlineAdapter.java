/*
 * Recycler adapter that renders each merchant as an image tile and forwards taps on a tile to an
 * optional listener. It reads from the list it was given, by index.
 */
package by.solledex.core.bestcard.online;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import by.solledex.core.R;
import by.solledex.core.ui.ImageResolver;

import java.util.List;

public class OnlineAdapter extends RecyclerView.Adapter<OnlineAdapter.VHItem> {
    /**
     * The list passed in is kept as is, not copied; the adapter's item count tracks its size.
     */
    private List<Merchant> merchants;
    private OnMerchantClickListener listener;

    public interface OnMerchantClickListener {
        void onMerchantClick(Merchant merchant);
    }

    public OnlineAdapter(List<Merchant> merchants, OnMerchantClickListener listener) {
        this.merchants = merchants;
        this.listener = listener;
    }

    @Override
    public VHItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_online_merchant, parent, false);
        return new VHItem(convertView);
    }

    @Override
    public void onBindViewHolder(VHItem holder, int position) {
        final Merchant merchant = merchants.get(position);
        // Only the merchant image is bound; the row shows no text.
        ImageResolver.resolve(merchant.getImageUrl(), holder.image);
        // The listener is reset on every bind, so a recycled holder always reports the merchant at
        // its current position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A `null` listener is allowed; taps are then ignored.
                if (listener != null) {
                    listener.onMerchantClick(merchant);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return merchants.size();
    }

    /**
     * Looks up the image view once per inflated row, so binding does not repeat `findViewById`.
     */
    static class VHItem extends RecyclerView.ViewHolder {
        ImageView image;

        public VHItem(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.online_merchant_image);
        }
    }
}
