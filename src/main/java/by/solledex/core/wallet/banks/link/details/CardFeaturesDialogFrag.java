/*
 * Shows a dialog that lists card types, each row with an icon and a name, and a cancel control
 * that dismisses it. `newInstance` stores the list in the fragment arguments under "card_types",
 * and `onCreateView` reads it back from there for `CardFeaturesAdapter`. `onCreate` sets the
 * untitled overlay style before the view is built. Each row is created from
 * `list_item_card_features` and filled through `VHItem`.
 */
package by.solledex.core.wallet.banks.link.details;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.solledex.core.R;
import by.solledex.core.searchcards.CardType;
import by.solledex.core.ui.ImageResolver;
import by.solledex.core.ui.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class CardFeaturesDialogFrag extends DialogFragment {

    /**
     * The list is copied into an `ArrayList` because `putParcelableArrayList` accepts only that
     * type, so `CardType` must be `Parcelable`. The "card_types" key must match the one read in
     * `onCreateView`.
     */
    public static CardFeaturesDialogFrag newInstance(List<CardType> cardTypes) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("card_types", new ArrayList<>(cardTypes));

        CardFeaturesDialogFrag fragment = new CardFeaturesDialogFrag();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // `attachToRoot` is false because the dialog fragment attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.frag_card_features_dialog, container, false);

        rootView.findViewById(R.id.frag_card_features_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // `getArguments()` holds this list only when the fragment was built through `newInstance`.
        List<CardType> cardTypes = getArguments().getParcelableArrayList("card_types");
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.frag_card_features_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new SpacingItemDecoration(getContext(), 32));
        recyclerView.setAdapter(new CardFeaturesAdapter(cardTypes));

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `setStyle` runs in `onCreate` because a `DialogFragment` style must be set before its
        // dialog is created, which happens after `onCreate` and before the view is built.
        setStyle(STYLE_NO_TITLE, R.style.OverlayDialog);
    }

    /**
     * Keeps the list passed in, not a copy, so the row count and order follow that list.
     */
    static class CardFeaturesAdapter extends RecyclerView.Adapter<VHItem> {
        List<CardType> cardTypes;

        CardFeaturesAdapter(List<CardType> cardTypes) {
            this.cardTypes = cardTypes;
        }

        @Override
        public VHItem onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.list_item_card_features, parent, false);
            return new VHItem(itemView);
        }

        @Override
        public void onBindViewHolder(VHItem holder, int position) {
            // The image URL and the row's icon view go to `ImageResolver`, which puts the image
            // into the icon, and the name goes straight into the `TextView`.
            CardType cardType = cardTypes.get(position);
            ImageResolver.resolve(cardType.getImageUrl(), holder.icon);
            holder.name.setText(cardType.getName());
        }

        @Override
        public int getItemCount() {
            return cardTypes.size();
        }
    }

    /**
     * Holds the icon and name views, found once when the row is created, so each bind reuses them.
     */
    static class VHItem extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        public VHItem(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.card_feature_icon);
            name = (TextView) itemView.findViewById(R.id.card_feature_name);
        }
    }

}
