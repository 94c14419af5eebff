/*
 * Shows the details of a card that is about to be linked to a customer's bank account, and starts
 * the link. `setScrollableContentView` reads the card, bank and account from the arguments, fills
 * the image, names, description and features, and wires both the menu item and the button to
 * `linkCard`. It also builds the presenter over models that share one API instance. The presenter
 * is attached in `onStart` and detached in `onStop`, and on success it calls back `linkCompleted`,
 * which reports the link and returns to the wallet screen. The fields are set only in
 * `setScrollableContentView`, so `linkCard` and `linkCompleted` depend on it having run first.
 */
package by.solledex.core.wallet.banks.link.details;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.solledex.core.BaseApp;
import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.ScrollableBaseFrag;
import by.solledex.core.cards.CardFeaturesView;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.reporting.LocalyticsReporting;
import by.solledex.core.searchcards.CardV4;
import by.solledex.core.searchcards.CardsV4Model;
import by.solledex.core.wallet.WalletFrag;
import by.solledex.core.wallet.banks.Bank;
import by.solledex.core.wallet.banks.CustomerBank;
import by.solledex.core.wallet.banks.CustomerBankAccount;
import by.solledex.core.wallet.banks.CustomerBankModel;
import by.solledex.core.wallet.banks.link.LinkCardModel;
import by.solledex.core.wallet.cards.CustomerCardsV1Model;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.squareup.picasso.Picasso;

public class LinkCardDetailsFrag extends ScrollableBaseFrag {

    private CardV4 card;
    private CustomerBank customerBank;
    private CustomerBankAccount account;
    private LinkCardDetailsPresenter presenter;

    /**
     * These keys must match the ones read in `setScrollableContentView`.
     */
    public static LinkCardDetailsFrag newInstance(CardV4 card, CustomerBank customerBank,
            CustomerBankAccount account) {
        Bundle args = new Bundle();
        args.putParcelable("card", card);
        args.putParcelable("customer_bank", customerBank);
        args.putParcelable("customer_bank_account", account);

        LinkCardDetailsFrag fragment = new LinkCardDetailsFrag();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void setScrollableContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // With a non-null root and no `attachToRoot` flag, the layout is attached to `parent` and
        // `parent` itself is returned, so the `findViewById` calls below search inside `parent`.
        View rootView = inflater.inflate(R.layout.frag_link_card_details, parent);

        card = getArguments().getParcelable("card");
        customerBank = getArguments().getParcelable("customer_bank");
        account = getArguments().getParcelable("customer_bank_account");

        setTitle(card.getName());
        setNavigationMode(NavigationMode.BACK);
        setMenu(R.menu.link);
        // Any menu item click starts the link without checking which item was pressed, and
        // returning true marks the click as handled.
        setMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                linkCard();
                return true;
            }
        });

        ImageView cardImage = (ImageView) rootView.findViewById(R.id.link_card_details_card_image);
        // The card image loads with the application context, and `missing_card` shows until the
        // image arrives.
        Picasso.with(BaseApp.getInstance()).load(card.getImageUrl()).placeholder(R.drawable.missing_card)
                .into(cardImage);

        TextView cardName = (TextView) rootView.findViewById(R.id.link_card_details_card_name);
        cardName.setText(card.getName());

        TextView bankName = (TextView) rootView.findViewById(R.id.link_card_details_bank_name);
        bankName.setText(card.getBank().getName());

        TextView rewards = (TextView) rootView.findViewById(R.id.link_card_details_rewards);
        rewards.setText(card.getDescription());

        CardFeaturesView cardFeatures = (CardFeaturesView) rootView.findViewById(R.id.link_card_details_card_features);
        // The card types are given together with the child fragment manager.
        cardFeatures.setCardFeatures(card.getCardTypes(), getChildFragmentManager());

        rootView.findViewById(R.id.link_card_details_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linkCard();
            }
        });

        // All four models get their API from `WallabyApi.getApi()`, and `LinkCardModel` is built
        // on top of the other three.
        CardsV4Model cardsModel = new CardsV4Model(WallabyApi.getApi());
        CustomerCardsV1Model customerCardModel = new CustomerCardsV1Model(WallabyApi.getApi());
        CustomerBankModel customerBankModel = new CustomerBankModel(WallabyApi.getApi());
        LinkCardModel model =
                new LinkCardModel(WallabyApi.getApi(), cardsModel, customerCardModel, customerBankModel);
        // The presenter is created here, before `onStart` runs, so `onStart` can attach it.
        presenter = new LinkCardDetailsPresenter(model);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attaching in `onStart` and detaching in `onStop` ties the presenter's view to the
        // visible period of this fragment.
        presenter.attach(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detach();
    }

    /**
     * Called by the presenter once the model reports the link as done. It reports the card name
     * and id with the bank name and id, then returns to `WalletFrag`.
     */
    public void linkCompleted() {
        Bank bank = customerBank.getBank();
        LocalyticsReporting.reportCardLinked(card.getName(), card.getId(), bank.getName(), bank.getId());

        getNavigator().goBackTo(WalletFrag.class);
    }

    private void linkCard() {
        // An Adjust event is tracked on every tap, before the presenter is called, so two quick
        // taps send two events and two link requests.
        Adjust.trackEvent(new AdjustEvent(getString(R.string.adjust_link_card)));
        presenter.linkCard(card, customerBank, account);
    }
}
