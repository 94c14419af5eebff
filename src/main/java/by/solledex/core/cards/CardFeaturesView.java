/*
 * Shows a row of up to four card-type images followed by a "+N" counter for any extra types. The
 * constructor builds the four image slots and the counter once. setCardFeatures then filters the
 * given list and loads images into the leading slots through Picasso. When there are more types
 * than slots, it makes the counter open a dialog listing them all.
 */
package by.solledex.core.cards;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import by.solledex.core.BaseApp;
import by.solledex.core.R;
import by.solledex.core.other.UtilsUi;
import by.solledex.core.searchcards.CardType;
import by.solledex.core.wallet.banks.link.details.CardFeaturesDialogFrag;

import com.squareup.picasso.Picasso;

import java.util.Iterator;
import java.util.List;

public class CardFeaturesView extends LinearLayout {

    /**
     * Fixed slots filled in order by setCardFeatures; four matches the loop bound in the
     * constructor and the cap in setCardFeatures.
     */
    private ImageView[] features = new ImageView[4];

    private TextView featureCount;

    public CardFeaturesView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);

        for (int i = 0; i < 4; i++) {
            ImageView feature = new ImageView(getContext());

            int featureSize = UtilsUi.getDipValue(50);
            // Weight 1 spreads the slots evenly across the row alongside the counter.
            LayoutParams lp = new LayoutParams(featureSize, featureSize, 1);
            feature.setLayoutParams(lp);

            features[i] = feature;
            addView(feature);
        }

        featureCount = new TextView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        featureCount.setLayoutParams(lp);
        featureCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        featureCount.setTextColor(ContextCompat.getColor(getContext(), R.color.app_color));
        addView(featureCount);
    }

    public CardFeaturesView(Context context) {
        // Chains to the three-argument constructor with defStyleAttr 0, where all child views are
        // built.
        this(context, null);
    }

    public CardFeaturesView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("SetTextI18n")
    public void setCardFeatures(final List<CardType> cardTypes, final FragmentManager fragmentManager) {
        // Drop card types whose id is the string "null"
        Iterator<CardType> iterator = cardTypes.iterator();
        // Removes through the iterator, so the caller's own list is changed and the dialog later
        // receives the filtered list.
        while (iterator.hasNext()) {
            if (iterator.next().getId().equals("null")) iterator.remove();
        }

        // Example: six remaining types give featuresShown 4 and remainingFeatures 2, so the
        // counter reads "+2"; three types fill three slots and leave the fourth slot and the
        // counter untouched.
        int featuresShown = Math.min(cardTypes.size(), 4);
        for (int i = 0; i < featuresShown; i++) {
            Picasso.with(BaseApp.getInstance()).load(cardTypes.get(i).getImageUrl()).into(features[i]);
        }

        int remainingFeatures = Math.max(cardTypes.size() - featuresShown, 0);
        if (remainingFeatures > 0) {
            featureCount.setText("+" + remainingFeatures);
            featureCount.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    CardFeaturesDialogFrag.newInstance(cardTypes).show(fragmentManager, null);
                }
            });
        }
    }
}
