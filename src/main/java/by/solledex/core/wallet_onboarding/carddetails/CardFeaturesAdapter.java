/*
 * Renders a card's features as RecyclerView rows. Each row shows an icon loaded by Picasso from
 * the feature's image URL, with the feature's name as its text. The given list is kept as the data
 * source, so its size sets the row count.
 */
package by.solledex.core.wallet_onboarding.carddetails;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.solledex.core.BaseApp;
import by.solledex.core.R;
import by.solledex.core.searchcards.CardType;

import com.squareup.picasso.Picasso;

import java.util.List;

public class CardFeaturesAdapter extends RecyclerView.Adapter<CardFeaturesAdapter.CardFeatureVH> {

    private List<CardType> featuresList;

    public CardFeaturesAdapter(List<CardType> cardFeatures) {
        this.featuresList = cardFeatures;
    }

    @Override
    public CardFeatureVH onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.list_item_card_feature, parent, false);
        return new CardFeatureVH(itemView);
    }

    @Override
    public void onBindViewHolder(CardFeatureVH holder, int position) {
        CardType cardFeature = featuresList.get(position);
        // Picasso loads the icon in the background. Loading into the same ImageView again replaces
        // its pending request, so a recycled row does not get an icon from an earlier position.
        Picasso.with(BaseApp.getInstance())
                .load(cardFeature.getImageUrl())
                .into(holder.featureImage);
        holder.featureText.setText(cardFeature.getName());

    }

    @Override
    public int getItemCount() {
        return featuresList.size();
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter. The two view
     * lookups run once per inflated row, not on every bind.
     */
    public class CardFeatureVH extends RecyclerView.ViewHolder{
        ImageView featureImage;
        TextView featureText;

        public CardFeatureVH(View itemView) {
            super(itemView);
            featureImage = (ImageView) itemView.findViewById(R.id.card_feature_image);
            featureText = (TextView) itemView.findViewById(R.id.card_feature_text);
        }
    }
}
