/*
 * Shows one card's details: art, name, bank, description and feature icons. From here the user can
 * add the card to their wallet, report a problem with it, or open its cardbase page in a web view.
 * The card arrives as the "card" Parcelable argument set by newInstance and is read from the
 * arguments again wherever it is needed. The add button goes through CardDetailsPresenter, which
 * puts this view in LOADING and calls onCardAdded on success. The presenter is built in
 * setScrollableContentView and is attached only between onStart and onStop.
 */
package by.solledex.core.wallet_onboarding.carddetails;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import by.solledex.core.BaseApp;
import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.ScrollableBaseFrag;
import by.solledex.core.account.auth.AuthStore;
import by.solledex.core.cards.CardFeaturesView;
import by.solledex.core.desk_reporting.ReportProblemCardDetailFrag;
import by.solledex.core.other.Util;
import by.solledex.core.reporting.LocalyticsReporting;
import by.solledex.core.reporting.ScreenReporter;
import by.solledex.core.searchcards.CardAddedFrag;
import by.solledex.core.searchcards.CardV4;
import by.solledex.core.wallet_onboarding.OnboardingCardStore;
import by.solledex.core.webview.StaticWebViewFrag;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class CardDetailsFrag extends ScrollableBaseFrag {
    /**
     * One shared mapper turns the card into JSON for the report-problem screen.
     */
    private static final CardV4.Mapper CARD_V4_MAPPER = new CardV4.Mapper();

    ImageView cardArt;
    TextView cardName;
    TextView cardBank;
    TextView rewardsList;
    Button addToWalletButton;

    CardDetailsPresenter presenter;

    View rootView;

    public static Fragment newInstance(CardV4 card) {
        // The screen is reported when an instance is created, not when it is shown.
        ScreenReporter.reportScreen("Add_Card_Details");

        CardDetailsFrag instance = new CardDetailsFrag();
        Bundle bundle = new Bundle();
        bundle.putParcelable("card", card);
        instance.setArguments(bundle);

        return instance;
    }

    @Override
    public void setScrollableContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // With a non-null parent and no attach flag, the layout is attached to parent and parent
        // itself is returned. The lookups below therefore search the whole parent.
        rootView = inflater.inflate(R.layout.frag_card_details, parent);
        this.setTitle(getString(R.string.card_details));
        this.setNavigationMode(NavigationMode.BACK);
        cardArt = (ImageView) rootView.findViewById(R.id.card_details_art);
        cardName = (TextView) rootView.findViewById(R.id.card_details_name);
        cardBank = (TextView) rootView.findViewById(R.id.card_details_bank);
        rewardsList = (TextView) rootView.findViewById(R.id.card_details_rewards);

        addToWalletButton = (Button) rootView.findViewById(R.id.card_details_add_to_wallet);
        // Built before onStart attaches it. The model gets the shared store used for adds made
        // while logged out.
        presenter = new CardDetailsPresenter(new CardDetailsModel(OnboardingCardStore.getInstance()));
        addToWalletButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Adjust event is tracked on every tap, before the add runs, so adds that
                // later fail are counted too.
                Adjust.trackEvent(new AdjustEvent(getString(R.string.adjust_add_card)));
                presenter.addCardToWallet((CardV4) getArguments().getParcelable("card"));
            }
        });

        showCardDetails();
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.attach(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detach();
    }

    private void showCardDetails() {
        final CardV4 card = (CardV4) getArguments().getParcelable("card");
        Picasso.with(BaseApp.getInstance())
                .load(card.getImageUrl())
                .into(cardArt);
        cardName.setText(card.getName());
        cardBank.setText(card.getBank().getName());
        rewardsList.setText(card.getDescription());

        // Also installs the toolbar menu, which needs this same card for both of its actions.
        showCardFeatures(card);
    }

    private void showCardFeatures(final CardV4 card) {
        CardFeaturesView cardFeatures = (CardFeaturesView) rootView.findViewById(R.id.card_details_card_features);
        cardFeatures.setCardFeatures(card.getCardTypes(), getChildFragmentManager());
        this.setMenu(R.menu.onboarding_card_detail);
        this.setMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.onboarding_report_problem_with_card) {
                    ScreenReporter.reportScreen("Onboarding_Card_Details_Report");
                    try {
                        // If the card cannot be turned into JSON, the error is logged and no
                        // navigation happens.
                        JSONObject jsonObject = CARD_V4_MAPPER.toJson(card);
                        getNavigator().navigateTo(ReportProblemCardDetailFrag.newInstance(jsonObject));
                    } catch (JSONException e) {
                        Log.e(getClass().getSimpleName(), Util.getStackTrace(e));
                    }
                } else if (item.getItemId() == R.id.onboarding_view_in_cardbase){
                    // The card id is appended directly to the base URL string from resources.
                    String cardBaseLink = getString(R.string.url_cardbase)+card.getId();
                    getNavigator().navigateTo(StaticWebViewFrag.newInstance(card.getName(), cardBaseLink), true);
                }
                // Returns true for every item, including ids that match neither branch, so each
                // click counts as handled.
                return true;
            }
        });
    }

    /**
     * Invoked by CardDetailsPresenter after the model reports success, whether the card went to
     * the server or to local storage. The login state is recorded with the event.
     */
    public void onCardAdded(CardV4 card) {
        LocalyticsReporting.reportAddCardToWallet(card.getCardNetwork().getName(), card.getId(), AuthStore.getInstance().isLoggedIn());
        getNavigator().navigateTo(CardAddedFrag.newInstance(card), false);
    }
}
