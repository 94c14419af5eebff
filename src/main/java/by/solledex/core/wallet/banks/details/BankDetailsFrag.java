/*
 * Shows one connected bank taken from its arguments: a header, the last update time, the signed-in
 * user and its accounts through BankDetailsAdapter. Reconnect opens ConnectBankFrag in update
 * mode. Deletion goes through a confirmation dialog and the presenter, which calls returnToWallet
 * once the model finishes. Row actions arrive from the adapter: linking opens LinkCardFrag, while
 * unlinking goes to the presenter, which then calls quickRefresh. The presenter is attached only
 * between onStart and onStop.
 */
package by.solledex.core.wallet.banks.details;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import by.solledex.core.BaseApp;
import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.ScrollableBaseFrag;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.other.UtilsUi;
import by.solledex.core.reporting.ScreenReporter;
import by.solledex.core.ui.NonScrollableLinearLayoutManager;
import by.solledex.core.ui.SpacingItemDecoration;
import by.solledex.core.wallet.banks.CustomerBank;
import by.solledex.core.wallet.banks.CustomerBankAccount;
import by.solledex.core.wallet.banks.CustomerBankModel;
import by.solledex.core.wallet.banks.connect.ConnectBankFrag;
import by.solledex.core.wallet.banks.link.LinkCardFrag;

import com.squareup.picasso.Picasso;

public class BankDetailsFrag extends ScrollableBaseFrag {

    private CustomerBank customerBank;
    private BankDetailsAdapter adapter;
    private BankDetailsPresenter presenter;

    /**
     * The bank is stored under the key that setScrollableContentView reads back.
     */
    public static BankDetailsFrag newInstance(CustomerBank customerBank) {
        Bundle args = new Bundle();
        args.putParcelable("customer_bank", customerBank);
        BankDetailsFrag frag = new BankDetailsFrag();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void setScrollableContentView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.frag_bank_details, container);
        // The screen is reported each time the content view is built.
        ScreenReporter.reportScreen("Wallet_Bank_Details");

        customerBank = (CustomerBank) getArguments().getParcelable("customer_bank");
        String bankName = customerBank.getBank().getName();

        setTitle(bankName);
        setNavigationMode(NavigationMode.BACK);

        ImageView bankImage = (ImageView) rootView.findViewById(R.id.bank_details_image);
        Picasso.with(BaseApp.getInstance()).load(customerBank.getBank().getImageUrl())
                .placeholder(R.drawable.missing_bank).into(bankImage);

        TextView name = (TextView) rootView.findViewById(R.id.bank_details_name);
        name.setText(customerBank.getBank().getName());

        TextView age = (TextView) rootView.findViewById(R.id.bank_details_age);
        // The relative time text is inserted into the last_updated format string.
        String timeAgo = UtilsUi.getTimeAgo(customerBank.getUpdateTime());
        age.setText(getString(R.string.last_updated, timeAgo));

        TextView accountName = (TextView) rootView.findViewById(R.id.bank_details_account_name);
        accountName.setText(getString(R.string.signed_in_as, customerBank.getUsername()));

        Button reconnect = (Button) rootView.findViewById(R.id.bank_details_reconnect);
        reconnect.findViewById(R.id.bank_details_reconnect).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passing true makes ConnectBankFrag show the update title. The ids taken
                        // from this bank make it load the matching login.
                        ScreenReporter.reportScreen("Wallet_Bank_Update_Bank_Info");
                        String bankId = customerBank.getBank().getId();
                        String bankLoginId = customerBank.getBankLoginId();
                        getNavigator().navigateTo(
                                ConnectBankFrag.newInstance(bankId, bankLoginId, true), true);
                    }
                });

        rootView.findViewById(R.id.bank_details_delete).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteBankDialog();
                    }
                });

        // The accounts sit in a non-scrollable list spaced by SpacingItemDecoration.
        RecyclerView accountsList =
                (RecyclerView) rootView.findViewById(R.id.bank_details_accounts_list);
        accountsList.setLayoutManager(new NonScrollableLinearLayoutManager(getContext()));
        accountsList.addItemDecoration(new SpacingItemDecoration(getContext(), 16));
        adapter = new BankDetailsAdapter(this);
        // The adapter keeps this bank's own account list. quickRefresh later rebinds from the same
        // objects, so rows show whatever state those accounts hold then.
        adapter.setAccounts(customerBank.getBankAccounts());
        accountsList.setAdapter(adapter);

        // For an unsupported bank, the name is recoloured and the signed-in line is replaced by an
        // explanatory message. That message is restyled to 14sp, brownish grey and start-aligned.
        // Reconnect is hidden, while delete and the account list stay.
        if (customerBank.isUnsupported()) {
            name.setTextColor(ContextCompat.getColor(getContext(), R.color.app_color));
            accountName.setText(
                    getString(R.string.bank_unsupported_details, bankName));
            accountName.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP, 14);
            accountName.setTextColor(ContextCompat.getColor(getContext(), R.color.brownish_grey));
            accountName.setGravity(Gravity.START);
            reconnect.setVisibility(View.GONE);
        }

        // A fresh model and presenter are built with each content view, and onStart needs
        // presenter to be set.
        CustomerBankModel model = new CustomerBankModel(WallabyApi.getApi());
        presenter = new BankDetailsPresenter(model);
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
     * Rebinds every row from the current list without fetching anything. Each button then reflects
     * its account's ignored flag and card id at that moment.
     */
    public void quickRefresh() {
        adapter.notifyDataSetChanged();
    }

    public void onLinkBankAccountClick(CustomerBankAccount account) {
        getNavigator().navigateTo(LinkCardFrag.newInstance(customerBank, account), true);
    }

    /**
     * Unlinking acts at once, without the confirmation that deletion uses.
     */
    public void onUnlinkBankAccountClick(CustomerBankAccount account) {
        presenter.unlinkBankAccount(customerBank, account);
    }

    /**
     * Steps back one screen through the navigator, unlike ConnectMoreBanksFrag, which unwinds to a
     * given fragment class.
     */
    public void returnToWallet() {
        getNavigator().pressBack();
    }

    /**
     * Only the positive button deletes. The null cancel listener simply lets the dialog dismiss.
     */
    private void showDeleteBankDialog() {
        new AlertDialog.Builder(getActivity(), R.style.DialogTheme)
                .setMessage(R.string.confirm_delete_bank)
                .setPositiveButton(R.string.delete_caps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.deleteBank(customerBank);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
