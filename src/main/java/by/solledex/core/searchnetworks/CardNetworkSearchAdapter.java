/*
 * Shows card networks as image rows in a RecyclerView and reports taps to an
 * OnNetworkClickListener. The list starts empty and is replaced as a whole by setCardNetworksList.
 * Each bound row loads its network's image with Picasso and gets a click handler for that network.
 */
package by.solledex.core.searchnetworks;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import by.solledex.core.BaseApp;
import by.solledex.core.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CardNetworkSearchAdapter extends RecyclerView.Adapter<CardNetworkSearchAdapter.VHItem> {

    private List<CardNetwork> cardNetworksList;
    private OnNetworkClickListener networkClickListener;

    public interface OnNetworkClickListener {
        void onNetworkClick(CardNetwork network);
    }

    public CardNetworkSearchAdapter(OnNetworkClickListener listener) {
        cardNetworksList = new ArrayList<>();
        this.networkClickListener = listener;
    }

    @Override
    public CardNetworkSearchAdapter.VHItem onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View itemView = inflater.inflate(R.layout.list_item_network, parent, false);

        return new CardNetworkSearchAdapter.VHItem(itemView);
    }

    @Override
    public void onBindViewHolder(CardNetworkSearchAdapter.VHItem holder, int position) {

        final CardNetwork network = cardNetworksList.get(position);

        populateViewHolder(holder, network);

        // A new listener is set on every bind, so a recycled row reports the network it now shows
        // and not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networkClickListener.onNetworkClick(network);
            }
        });
    }

    private void populateViewHolder(CardNetworkSearchAdapter.VHItem holder, CardNetwork network) {
        Picasso.with(BaseApp.getInstance()).load(network.getImageUrl()).into(holder.networkImage);
    }

    public void setCardNetworksList(List<CardNetwork> cardNetworks) {
        // Keeps the caller's list as given and redraws every row. The list must not be null, since
        // getItemCount calls size on it.
        cardNetworksList = cardNetworks;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cardNetworksList.size();
    }

    static class VHItem extends RecyclerView.ViewHolder {

        ImageView networkImage;

        public VHItem(View itemView) {
            super(itemView);
            // The cast requires the root of list_item_network to be an ImageView; otherwise
            // creating a holder throws ClassCastException.
            networkImage = (ImageView)itemView;
        }

    }
}
