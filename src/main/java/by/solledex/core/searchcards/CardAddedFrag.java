/*
 * Shows the confirmation screen after a card is added to the wallet, with the card's image and two
 * ways on. The card comes in as a Parcelable under the "card" key, put there by newInstance and
 * read back in setContentView. "Add another card" reports the event with true and goes back to the
 * network search screen. "No more cards" reports with false, then sends a logged-out user to
 * account creation and a logged-in user back to the wallet.
 */
package by.solledex.core.searchcards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import by.solledex.core.BaseApp;
import by.solledex.core.BaseFrag;
import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.account.auth.AuthStore;
import by.solledex.core.account.createaccount.CreateAccountFrag;
import by.solledex.core.reporting.LocalyticsReporting;
import by.solledex.core.searchnetworks.CardNetworkSearchFrag;
import by.solledex.core.wallet.WalletFrag;

import com.squareup.picasso.Picasso;

public class CardAddedFrag extends BaseFrag {

    Button addAnotherCardButton;
    TextView noMoreCards;

    /**
     * Build this fragment only through here: setContentView reads the card back from the same
     * "card" key.
     */
    public static CardAddedFrag newInstance(CardV4 card) {
        CardAddedFrag instance = new CardAddedFrag();
        Bundle args = new Bundle();
        args.putParcelable("card", card);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public final void setContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_card_added, parent);

        setTitle(getString(R.string.card_added));
        setNavigationMode(NavigationMode.BACK);

        addAnotherCardButton = (Button) rootView.findViewById(R.id.wallet_add_another_card);
        addAnotherCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first argument tells the report which button was used: true here, false on
                // the "no more cards" path below.
                LocalyticsReporting.reportCardAdded(true, AuthStore.getInstance().isLoggedIn());
                getNavigator().goBackTo(CardNetworkSearchFrag.class);
            }
        });

        noMoreCards = (TextView) rootView.findViewById(R.id.wallet_no_more_cards);
        noMoreCards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // redirect user accordingly based on user's logged in status
                // if not logged in, then redirect user to create account
                // if logged in, go back to the wallet
                boolean loggedIn = AuthStore.getInstance().isLoggedIn();
                LocalyticsReporting.reportCardAdded(false, loggedIn);

                // The login state is read once at click time, so the report and the branch below
                // always agree.
                if (!loggedIn) {
                    getNavigator().navigateTo(new CreateAccountFrag());
                } else {
                    getNavigator().goBackTo(WalletFrag.class);
                }
            }
        });

        // display the relevant card art
        ImageView cardArt = (ImageView) rootView.findViewById(R.id.wallet_card_added_art);
        // This is null unless newInstance created the fragment, and then getImageUrl on the next
        // line would throw.
        CardV4 card = getArguments().getParcelable("card");
        Picasso.with(BaseApp.getInstance()).load(card.getImageUrl()).into(cardArt);
    }
}
