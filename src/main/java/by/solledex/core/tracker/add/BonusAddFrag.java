/*
 * Screen for attaching a bonus to one customer card: it shows the card's image, name and provider,
 * lists the bonus offers that match the card, and on a tap records the chosen offer through the
 * presenter. The card arrives as a Parcelable argument from newInstance and is read back when the
 * content view is built, where the model and presenter are also created. The presenter is attached
 * in onStart and detached in onStop, and calls back into showBonusOffers and bonusOfferAdded. When
 * the card has no account open date, a date picker asks for one before the offer is added.
 */
package by.solledex.core.tracker.add;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import by.solledex.core.BaseApp;
import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.ScrollableBaseFrag;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.tracker.BonusOffer;
import by.solledex.core.tracker.add.signup.AddSignUpBonusFrag;
import by.solledex.core.tracker.offers.BonusOffersFrag;
import by.solledex.core.ui.NonScrollableLinearLayoutManager;
import by.solledex.core.ui.SpacingItemDecoration;
import by.solledex.core.wallet.cards.CustomerCardDetails;

import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BonusAddFrag extends ScrollableBaseFrag {
    private CustomerCardDetails customerCardDetails;
    private BonusAddPresenter presenter;
    private RecyclerView bonusList;

    public static BonusAddFrag newInstance(CustomerCardDetails customerCardDetails) {
        Bundle args = new Bundle();
        // The same key is read back in setScrollableContentView; both must match.
        args.putParcelable("customer_card_details", customerCardDetails);
        BonusAddFrag fragment = new BonusAddFrag();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setScrollableContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a container given, inflate attaches the layout and returns the container, so the
        // lookups below search it.
        View rootView = inflater.inflate(R.layout.frag_bonus_add, container);

        customerCardDetails = getArguments().getParcelable("customer_card_details");

        setTitle(getString(R.string.bonus_add));
        setNavigationMode(NavigationMode.BACK);

        ImageView cardImage = (ImageView) rootView.findViewById(R.id.bonus_card_image);
        // Picasso is given the app context; the placeholder shows while the image loads.
        Picasso.with(BaseApp.getInstance())
                .load(customerCardDetails.getImageUrl())
                .placeholder(R.drawable.missing_card)
                .into(cardImage);

        TextView cardName = (TextView) rootView.findViewById(R.id.bonus_card_name);
        cardName.setText(customerCardDetails.getOfferName());

        TextView bankName = (TextView) rootView.findViewById(R.id.bonus_bank_name);
        bankName.setText(customerCardDetails.getProviderName());

        bonusList = (RecyclerView) rootView.findViewById(R.id.bonus_add_bonus_list);
        bonusList.setLayoutManager(new NonScrollableLinearLayoutManager(getContext()));
        bonusList.addItemDecoration(new SpacingItemDecoration(getContext(), 16));

        rootView.findViewById(R.id.bonus_add_customer_sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getNavigator().navigateTo(AddSignUpBonusFrag.newInstance(customerCardDetails), true);
            }
        });

        rootView.findViewById(R.id.bonus_add_bonus_not_listed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getContext(), "Report Missing Bonus Type", Toast.LENGTH_SHORT).show();
            }
        });

        // The model and presenter are built here, so onStart, which uses the presenter, depends on
        // this having run first.
        BonusAddModel model = new BonusAddModel(WallabyApi.getApi());
        presenter = new BonusAddPresenter(model);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Attach before the fetch, since getBonusOffers sets the loading mode on the view right
        // away.
        presenter.attach(this);
        presenter.getBonusOffers(customerCardDetails);
    }

    @Override
    public void onStop() {
        super.onStop();

        presenter.detach();
    }

    public void showBonusOffers(List<BonusOffer> bonusOffers) {
        // An empty list hides the list view; otherwise a new adapter replaces any earlier one.
        if (bonusOffers.isEmpty()) {
            bonusList.setVisibility(View.GONE);
        } else {
            bonusList.setAdapter(new BonusAddAdapter(bonusOffers, this));
        }
    }

    public void onBonusOfferClick(final BonusOffer bonusOffer) {
        // A stored date of 0 is treated as unknown, so the user is asked for it; any other value
        // is sent as the bonus start time.
        long accountOpenDate = customerCardDetails.getSnapshot().getAccountOpenDate();
        if (accountOpenDate != 0) {
            presenter.addBonusOffer(bonusOffer, customerCardDetails, accountOpenDate);
        } else {
            showDatePickerDialog(bonusOffer);
        }
    }

    public void bonusOfferAdded() {
        // Once the bonus is saved, navigation returns to the BonusOffersFrag screen.
        getNavigator().goBackTo(BonusOffersFrag.class);
    }

    private void showDatePickerDialog(final BonusOffer bonusOffer) {
        final Calendar calendar = Calendar.getInstance();
        // Today is both the initial date and, below, the latest date that can be picked, so no
        // future date can be chosen.
        calendar.setTimeInMillis(new Date().getTime());

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // No date-set listener here; the positive button is replaced below with one that reads the
        // picker directly.
        final DatePickerDialog d = new DatePickerDialog(getActivity(), R.style.DatePickerTheme, null, year, month, day);
        d.setCustomTitle(getDateTitleView());

        final DatePicker datePicker = d.getDatePicker();
        datePicker.setMaxDate(new Date().getTime());

        d.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Taken at the start of the picked day, as the editor reads dates back.
                calendar.clear();
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                presenter.addBonusOffer(bonusOffer, customerCardDetails, calendar.getTimeInMillis());
            }
        });

        d.show();

        // getButton returns null before the dialog is shown, so the colours can only be set after
        // show().
        setButtonColor(d.getButton(DialogInterface.BUTTON_POSITIVE));
        setButtonColor(d.getButton(DialogInterface.BUTTON_NEGATIVE));
    }

    private void setButtonColor(Button button) {
        int buttonColor = ContextCompat.getColor(getContext(), android.R.color.black);
        button.setTextColor(buttonColor);
    }

    private View getDateTitleView() {
        TextView titleView = new TextView(getActivity());
        titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.app_color));

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int pixels24 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, dm);
        // 24dp converted to pixels for the current density on left, top and right; the bottom
        // padding stays 0.
        titleView.setPadding(pixels24, pixels24, pixels24, 0);

        titleView.setText(R.string.bonus_account_open_date);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
        // Opaque white text on the app-colour background.
        titleView.setTextColor(0xFFFFFFFF);

        return titleView;
    }
}
