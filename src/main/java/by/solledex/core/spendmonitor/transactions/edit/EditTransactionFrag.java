/*
 * Shows one transaction's details and lets the user rename its merchant, open a category picker or
 * remove it. setScrollableContentView finds the views and builds a presenter over a model. onStart
 * attaches the presenter and asks it to load the transaction whose id is stored in the arguments,
 * and onStop detaches it. The presenter calls back into showTransactionDetails, merchantUpdated
 * and transactionRemoved. The first back press is held back to save the merchant text, and the
 * allowBackPress flag, set by the two completion callbacks, lets the repeated back press through.
 */
package by.solledex.core.spendmonitor.transactions.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import by.solledex.core.BaseApp;
import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.ScrollableBaseFrag;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.other.UtilsUi;
import by.solledex.core.reporting.ScreenReporter;
import by.solledex.core.spendmonitor.transactions.edit.category.EditTransactionCategoryFrag;
import by.solledex.core.transactions.RemoveTransactionModel;
import by.solledex.core.transactions.Transaction;
import by.solledex.core.wallet.cards.CustomerCardV1;
import by.solledex.core.wallet.cards.CustomerCardsV1Model;

import com.squareup.picasso.Picasso;

import java.util.Date;

/**
 * A transaction screen showing the details, and actions that can be performed on the transaction.
 */
public class EditTransactionFrag extends ScrollableBaseFrag {
    /**
     * Created in setScrollableContentView, then attached in onStart and detached in onStop, so
     * every call made through it from the view happens while the fragment is started.
     */
    private EditTransactionPresenter presenter;

    private EditText merchant;
    private TextView date;
    private TextView amount;

    private EditText category;

    private ImageView cardImage;
    private TextView cardName;
    private TextView cardRewardAmount;

    private View bestCardRegion;
    private ImageView bestCardImage;
    private TextView bestCardName;
    private TextView bestCardRewardAmount;

    private TextView earned;
    private TextView missed;

    private TextView remove;

    /**
     * Set only by showTransactionDetails and null until the details arrive; while it is null,
     * onBackPress does not hold back the press.
     */
    private Transaction transaction;
    /**
     * Starts false so the first back press saves the merchant; it is set true only by
     * merchantUpdated or transactionRemoved, each of which then presses back again so the press
     * goes through.
     */
    private boolean allowBackPress;

    /**
     * Only the id goes into the arguments, under the same key onStart reads, so the transaction
     * itself is fetched whenever the fragment starts.
     */
    public static EditTransactionFrag newInstance(long transactionProviderAccountId) {
        Bundle args = new Bundle();
        args.putLong("transaction_id", transactionProviderAccountId);

        EditTransactionFrag frag = new EditTransactionFrag();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void setScrollableContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The two-argument inflate attaches the layout to container when container is not null and
        // then returns container, so the lookups below search from there.
        View view = inflater.inflate(R.layout.frag_edit_transaction, container);
        ScreenReporter.reportScreen("Spend_Monitor_Edit_Transaction");

        setTitle(getString(R.string.transaction_edit));
        setNavigationMode(NavigationMode.BACK);

        this.merchant = (EditText) view.findViewById(R.id.edit_transaction_merchant);
        this.date = (TextView) view.findViewById(R.id.edit_transaction_date);
        this.amount = (TextView) view.findViewById(R.id.edit_transaction_amount);

        this.category = (EditText) view.findViewById(R.id.edit_transaction_category);
        // With no key listener the field accepts no typed input; it works as a tappable entry that
        // opens the category picker wired in showTransactionDetails.
        category.setKeyListener(null);

        this.cardImage = (ImageView) view.findViewById(R.id.edit_transaction_card_image);
        this.cardName = (TextView) view.findViewById(R.id.edit_transaction_card_name);
        this.cardRewardAmount = (TextView) view.findViewById(R.id.edit_transaction_card_reward_amount);

        this.bestCardRegion = view.findViewById(R.id.edit_transaction_best_card_region);
        this.bestCardImage = (ImageView) view.findViewById(R.id.edit_transaction_best_card_image);
        this.bestCardName = (TextView) view.findViewById(R.id.edit_transaction_best_card_name);
        this.bestCardRewardAmount = (TextView) view.findViewById(R.id.edit_transaction_best_card_reward_amount);

        this.earned = (TextView) view.findViewById(R.id.edit_transaction_earned);
        this.missed = (TextView) view.findViewById(R.id.edit_transaction_missed);

        this.remove = (TextView) view.findViewById(R.id.edit_transaction_remove);

        // Every model shares the api instance; the edit model wraps the removal and card models so
        // the presenter deals with a single model object.
        RemoveTransactionModel removeTransactionModel = new RemoveTransactionModel(WallabyApi.getApi(), getContext());
        CustomerCardsV1Model customerCardsModel = new CustomerCardsV1Model(WallabyApi.getApi());
        EditTransactionModel model = new EditTransactionModel(WallabyApi.getApi(), removeTransactionModel, customerCardsModel);
        this.presenter = new EditTransactionPresenter(model);
    }

    @Override
    public void onStart() {
        super.onStart();

        presenter.attach(this);

        // Runs on every start, including when the user comes back from the category picker, so the
        // details are requested again each time.
        presenter.getTransactionDetails(getArguments().getLong("transaction_id"));
    }

    @Override
    public void onStop() {
        super.onStop();

        presenter.detach();
    }

    @Override
    public boolean onBackPress() {
        // Returning true consumes the press while the presenter saves the merchant; when it
        // reports back, merchantUpdated sets allowBackPress and presses back again, and this
        // method then returns false so navigation proceeds.
        if(!allowBackPress && transaction != null) {
            // Save the merchant name before leaving; navigation continues once the update completes
            presenter.updateMerchant(transaction, merchant.getText().toString());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called by the presenter once the details load. For both merchant and category, a non-null
     * override name is shown in place of the provider's name.
     */
    public void showTransactionDetails(Transaction transaction) {
        this.transaction = transaction;

        if (transaction.getOverrideMerchantName() == null) {
            merchant.setText(transaction.getMerchantName());
        } else {
            merchant.setText(transaction.getOverrideMerchantName());
        }

        date.setText(UtilsUi.longDateFormat.format(new Date(transaction.getPostedDate())));
        amount.setText(UtilsUi.currencyFormat.format(transaction.getAmount()));

        if (transaction.getOverrideCategoryName() == null) {
            category.setText(transaction.getCategoryName());
        } else {
            category.setText(transaction.getOverrideCategoryName());
        }

        category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker receives the transaction that was passed to this call, as captured by
                // the listener.
                EditTransactionCategoryFrag frag = EditTransactionCategoryFrag.newInstance(transaction);
                getNavigator().navigateTo(frag, true);
            }
        });

        CustomerCardV1 card = transaction.getCard();

        // Without a card, the card image and name keep whatever the layout gives them; the earned
        // reward text below is still set.
        if (card != null) {
            loadCardImage(card, cardImage);
            cardName.setText(card.getName());
        }

        String cardRewardString = UtilsUi.currencyFormat.format(transaction.getRewardEarned());
        cardRewardAmount.setText(getString(R.string.transaction_card_reward_amount, cardRewardString));

        // Example: earned 1.50 and optimal 3.00 make this true, so the best card shows 3.00. If
        // earned equals optimal, or no best card was matched, the whole best-card region is
        // hidden.
        boolean missedReward = transaction.getRewardEarned() < transaction.getOptimalRewardEarned();

        // If the customer missed a great reward, but we don't have a card to show them, don't show any info at all.
        if (missedReward && transaction.getBestCard() != null) {
            CustomerCardV1 bestCard = transaction.getBestCard();

            loadCardImage(bestCard, bestCardImage);
            bestCardName.setText(bestCard.getName());

            String bestCardRewardString = UtilsUi.currencyFormat.format(transaction.getOptimalRewardEarned());
            bestCardRewardAmount.setText(getString(R.string.transaction_card_reward_amount, bestCardRewardString));
        } else {
            bestCardRegion.setVisibility(View.GONE);
        }

        earned.setText(UtilsUi.currencyFormat.format(transaction.getRewardEarned()));
        // Clamped at zero so the missed amount is never negative: earned 2.00 with optimal 1.25
        // shows 0, while earned 1.50 with optimal 3.00 shows 1.50.
        double rewardMissed = Math.max(transaction.getOptimalRewardEarned() - transaction.getRewardEarned(), 0);
        missed.setText(UtilsUi.currencyFormat.format(rewardMissed));

        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.removeTransaction(transaction);
            }
        });
    }

    public void merchantUpdated() {
        // Disable the back press override, since this means ths user has hit back after the thing saved
        this.allowBackPress = true;

        getNavigator().pressBack();
    }

    public void transactionRemoved() {
        // Disable the back press override so the navigation back goes through
        this.allowBackPress = true;

        getNavigator().pressBack();
    }

    /**
     * Loads the card image from its URL into the given view, showing the missing-card drawable
     * until the image arrives; the application instance is used as the context.
     */
    private void loadCardImage(CustomerCardV1 card, ImageView imageView) {
        Picasso.with(BaseApp.getInstance())
                .load(card.getImageUrl())
                .placeholder(R.drawable.missing_card)
                .into(imageView);
    }
}
