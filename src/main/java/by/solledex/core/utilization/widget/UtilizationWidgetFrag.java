/*
 * A home-screen widget showing total credit utilization across all cards. setContentView inflates
 * the widget, finds its views, and builds a presenter over a widget model that combines the bank
 * model with a UtilizationModel. onStart attaches and requests data, and onStop detaches. The
 * presenter then calls one of two methods. showCreditUtilization fills in the totals and makes
 * both the button and the content open the full utilization screen. showNoBanksConnected shows a
 * message and a button that leads to the wallet's bank list.
 */
package by.solledex.core.utilization.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import by.solledex.core.R;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.home.WidgetFrag;
import by.solledex.core.other.UtilsUi;
import by.solledex.core.utilization.CreditUtilization;
import by.solledex.core.utilization.UtilizationFrag;
import by.solledex.core.wallet.WalletFrag;
import by.solledex.core.wallet.banks.CustomerBankModel;
import by.solledex.core.wallet.cards.CustomerCardsV1Model;

public class UtilizationWidgetFrag extends WidgetFrag {

    private UtilizationWidgetPresenter presenter;

    private View content;
    private TextView balance;
    private TextView credit;
    private ProgressBar creditProgressBar;
    private TextView creditProgressAmount;

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_utilization, parent);

        setTitle(getString(R.string.credit_utilization));
        // This is the initial button text, replaced once either the totals or the no-banks state
        // arrives.
        setButtonText(getString(R.string.view_more));

        content = rootView.findViewById(R.id.utilization_content);
        balance = rootView.findViewById(R.id.utilization_balance);
        credit = rootView.findViewById(R.id.utilization_credit);
        creditProgressBar = rootView.findViewById(R.id.utilization_credit_progress_bar);
        creditProgressAmount = rootView.findViewById(R.id.utilization_credit_progress_amount);

        CustomerBankModel bankModel = new CustomerBankModel(WallabyApi.getApi());
        CustomerCardsV1Model cardModel = new CustomerCardsV1Model(WallabyApi.getApi());
        UtilizationModel utilizationModel = new UtilizationModel(cardModel);

        UtilizationWidgetModel model = new UtilizationWidgetModel(bankModel, utilizationModel);
        presenter = new UtilizationWidgetPresenter(model);
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.attach(this);
        presenter.getCreditUtilization();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detach();
    }

    public void showCreditUtilization(final CreditUtilization creditUtilization) {
        balance.setText(UtilsUi.currencyFormat.format(creditUtilization.getBalance()));
        credit.setText(UtilsUi.currencyFormat.format(creditUtilization.getCredit()));

        // Example: a utilization of 33 shows as "33%" and sets the bar to 33.
        String progressAmount = creditUtilization.getUtilization() + "%";
        creditProgressAmount.setText(progressAmount);

        creditProgressBar.setProgress(creditUtilization.getUtilization());

        // The button's text and action are set only when totals arrive, and they override the
        // values from setContentView or from showNoBanksConnected.
        setButtonText(getString(R.string.utilization_widget_button));
        setButtonActionListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showUtilizationScreen();
            }
        });
        // Tapping anywhere on the content opens the same screen as the button; each call replaces
        // the previous click listener.
        content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showUtilizationScreen();
            }
        });
    }

    public void showNoBanksConnected() {
        // This replaces the totals area with a plain message, because without a connected bank
        // there are no totals to show.
        setSimpleEmptyText(getString(R.string.connect_bank_generic));
        setButtonText(getString(R.string.learn_more));
        setButtonActionListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the wallet directly on its banks tab.
                getNavigator().navigateTo(WalletFrag.create(WalletFrag.BANKS), true);
            }
        });
    }

    private void showUtilizationScreen() {
        // The new UtilizationFrag loads its own per-card data rather than reusing these totals.
        getNavigator().navigateTo(new UtilizationFrag(), true);
    }
}
