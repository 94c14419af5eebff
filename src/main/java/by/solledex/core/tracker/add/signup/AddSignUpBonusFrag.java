/*
 * Shows the screen for adding a sign-up bonus to one customer card. It reads the card details from
 * the fragment arguments, fills the header and the bonus editor from them, and on the add button
 * builds a NewSignUpBonus from the editor and passes it to the presenter. The presenter is created
 * at the end of setScrollableContentView, attached in onStart and detached in onStop, so the
 * content view must be set before the fragment starts. When the request completes, the presenter
 * calls bonusAdded, which returns to BonusOffersFrag.
 */
package by.solledex.core.tracker.add.signup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.solledex.core.BaseApp;
import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.ScrollableBaseFrag;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.tracker.BonusEditorView;
import by.solledex.core.tracker.offers.BonusOffersFrag;
import by.solledex.core.wallet.cards.CustomerCardDetails;

import com.squareup.picasso.Picasso;

public class AddSignUpBonusFrag extends ScrollableBaseFrag{

    private AddSignUpBonusPresenter presenter;
    public AddSignUpBonusFrag() {}

    /**
     * Stores the card under the "customer_card_details" key, which setScrollableContentView reads
     * back, so both keys must match.
     */
    public static AddSignUpBonusFrag newInstance(CustomerCardDetails customerCardDetails) {
        Bundle args = new Bundle();
        args.putParcelable("customer_card_details", customerCardDetails);
        AddSignUpBonusFrag fragment = new AddSignUpBonusFrag();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setScrollableContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_add_sign_up_bonus, parent);
        final CustomerCardDetails customerCardDetails = getArguments().getParcelable("customer_card_details");

        setTitle(getString(R.string.bonus_add_sign_up));
        setNavigationMode(NavigationMode.BACK);

        ImageView cardImage = (ImageView) rootView.findViewById(R.id.bonus_card_image);
        Picasso.with(BaseApp.getInstance()).load(customerCardDetails.getImageUrl()).placeholder(R.drawable.missing_card).into(cardImage);

        TextView cardName = (TextView) rootView.findViewById(R.id.bonus_card_name);
        cardName.setText(customerCardDetails.getOfferName());

        TextView bankName = (TextView) rootView.findViewById(R.id.bonus_bank_name);
        bankName.setText(customerCardDetails.getProviderName());

        final BonusEditorView bonusEditorView = (BonusEditorView) rootView.findViewById(R.id.add_sign_up_bonus_editor_view);
        bonusEditorView.setRewardType(customerCardDetails.getRewardType().getRewardTypeIdValue());

        // A zero open date leaves the sign-up date editable; only a non-zero date is locked into
        // the editor.
        long accountOpenDate = customerCardDetails.getSnapshot().getAccountOpenDate();
        if(accountOpenDate != 0){
            bonusEditorView.setLockedSignUpDate(accountOpenDate);
        }

        rootView.findViewById(R.id.add_sign_up_bonus_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When validation fails the click does nothing here and no request is made.
                if(bonusEditorView.validateEntries()){
                    int amount = bonusEditorView.getAmount();
                    int spend = bonusEditorView.getSpend();
                    int duration = bonusEditorView.getDuration();
                    // The editor's four values go into the bonus in constructor order: amount,
                    // spend, duration, start time.
                    long startTime = bonusEditorView.getSignUpDate();

                    NewSignUpBonus newSignUpBonus = new NewSignUpBonus(amount,spend,duration,startTime);
                    presenter.addSignUpBonus(newSignUpBonus,customerCardDetails);
                }

            }
        });

        // onStart calls attach on this field, so it stays null, and attach fails, if the fragment
        // starts before this line has run.
        presenter = new AddSignUpBonusPresenter(new AddSignUpBonusModel(WallabyApi.getApi()));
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

    /**
     * Called by the presenter once the add request reports completion.
     */
    public void bonusAdded(){
        getNavigator().goBackTo(BonusOffersFrag.class);
    }
}
