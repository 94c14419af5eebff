/*
 * Shows a bank's login form so the user can connect a bank or update its credentials, then submits
 * what was entered. The fragment reads the bank and login ids from its arguments and builds a
 * ConnectBankModel and ConnectBankPresenter in setScrollableContentView. On each onStart it
 * attaches to the presenter and asks it for the login. The presenter calls back showBankLogin,
 * which fills the header and key fields and wires the submit button. After a successful submit the
 * presenter calls bankLoginComplete, which reports the connection, starts status polling and moves
 * on to ConnectMoreBanksFrag.
 */
package by.solledex.core.wallet.banks.connect;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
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
import by.solledex.core.reporting.LocalyticsReporting;
import by.solledex.core.settingsmenu.SettingsBaseFrag;
import by.solledex.core.ui.NonScrollableLinearLayoutManager;
import by.solledex.core.ui.SpacingItemDecoration;
import by.solledex.core.wallet.banks.BankStatusPoller;
import by.solledex.core.wallet.banks.add.logins.BankLogin;
import by.solledex.core.wallet.banks.add.logins.BankLoginKey;
import by.solledex.core.wallet.banks.add.logins.BankLoginModel;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.squareup.picasso.Picasso;

public class ConnectBankFrag extends ScrollableBaseFrag {

    private String bankId;
    private String bankLoginId;

    private ImageView bankImage;
    private TextView bankName;
    private TextView bankUrl;
    private Button submit;
    private RecyclerView keyFields;
    private ConnectBankPresenter presenter;

    /**
     * Stores the ids under the keys that setScrollableContentView reads back. The reconnect flag
     * only picks the title: update when true, connect when false.
     */
    public static ConnectBankFrag newInstance(String bankId, String bankLoginId, boolean reconnect) {
        Bundle args = new Bundle();
        args.putString("bank_id", bankId);
        args.putString("bank_login_id", bankLoginId);
        args.putBoolean("reconnect", reconnect);
        ConnectBankFrag frag = new ConnectBankFrag();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void setScrollableContentView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // With a non-null container, this two-argument inflate attaches the layout to the
        // container and returns the container itself. The findViewById calls below therefore
        // search inside it.
        View rootView = inflater.inflate(R.layout.frag_connect_bank, container);

        // The ids are kept in fields because onStart, the submit listener and bankLoginComplete
        // use them after this method returns.
        bankId = getArguments().getString("bank_id");
        bankLoginId = getArguments().getString("bank_login_id");

        if (getArguments().getBoolean("reconnect")) {
            setTitle(getString(R.string.update_bank));
        } else {
            setTitle(getString(R.string.connect_bank));
        }

        setNavigationMode(NavigationMode.BACK);

        bankImage = (ImageView) rootView.findViewById(R.id.conenct_bank_image);
        bankName = (TextView) rootView.findViewById(R.id.connect_bank_name);
        bankUrl = (TextView) rootView.findViewById(R.id.connect_bank_url);
        submit = (Button) rootView.findViewById(R.id.connect_bank_submit);
        keyFields = (RecyclerView) rootView.findViewById(R.id.connect_bank_key_fields);
        keyFields.setLayoutManager(new NonScrollableLinearLayoutManager(getContext()));
        keyFields.addItemDecoration(new SpacingItemDecoration(getContext(), 10));

        rootView.findViewById(R.id.connect_bank_learn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsBaseFrag securityFrag = SettingsBaseFrag.newInstance(
                        getString(R.string.security), R.layout.frag_security);
                getNavigator().navigateTo(securityFrag, true);
            }
        });

        // A fresh model and presenter are built each time the content view is created. onStart
        // dereferences presenter, so this must run before it.
        BankLoginModel bankLoginModel = new BankLoginModel();
        ConnectBankModel model = new ConnectBankModel(WallabyApi.getApi(), bankLoginModel);
        presenter = new ConnectBankPresenter(model);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attaching must come before the request, because the presenter's getBankLogin sets the
        // loading mode on its view straight away.
        presenter.attach(this);
        // Runs on every start, so each return to this screen requests the login again, and
        // showBankLogin then builds a new adapter.
        presenter.getBankLogin(bankId, bankLoginId);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detach();
    }

    /**
     * The same BankLogin is handed to the adapter and captured by the submit listener, so the
     * listener checks values on the very key objects the list shows.
     */
    public void showBankLogin(final BankLogin bankLogin) {
        Picasso.with(BaseApp.getInstance()).load(bankLogin.getImageUrl())
                .placeholder(R.drawable.missing_bank).into(bankImage);
        bankName.setText(bankLogin.getName());
        bankUrl.setText(bankLogin.getUrl());

        BankLoginKeyAdapter adapter = new BankLoginKeyAdapter(bankLogin.getKeys());
        keyFields.setAdapter(adapter);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every key is checked with no early exit. A null value or one that is only
                // whitespace, such as "  ", marks the form incomplete. A login with no keys counts
                // as complete and is submitted.
                boolean incompleteFields = false;
                for (BankLoginKey bankLoginKey : bankLogin.getKeys()) {
                    String value = bankLoginKey.getValue();
                    if (value == null || value.trim().isEmpty()) {
                        incompleteFields = true;
                    }
                }
                // An incomplete form only shows the failure dialog and never reaches the
                // presenter.
                if (incompleteFields) {
                    new AlertDialog.Builder(getActivity(), R.style.DialogTheme)
                            .setTitle(R.string.bank_login_failed_title)
                            .setMessage(R.string.bank_login_failed_message)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                } else {
                    // The event is recorded on each complete submit attempt, before the server has
                    // answered.
                    Adjust.trackEvent(new AdjustEvent(getString(R.string.adjust_connect_bank)));
                    presenter.submitBankCredentials(bankId, bankLogin);
                }
            }
        });
    }

    /**
     * Called by the presenter after the credentials were accepted. The bank name reported here is
     * the text that showBankLogin put into the name view.
     */
    public void bankLoginComplete() {
        LocalyticsReporting.reportBankConnected(bankName.getText().toString(), bankId);
        BankStatusPoller.start(BaseApp.getInstance());
        getNavigator().navigateTo(new ConnectMoreBanksFrag());
    }
}
