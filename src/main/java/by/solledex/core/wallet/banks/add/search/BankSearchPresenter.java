/*
 * Links BankSearchFrag to BankSearchModel. Each request first puts the view into LOADING, and the
 * model's asynchronous result is applied to the view in a Runnable given to enqueueViewOperation.
 * performBankSearch shows the Plaid-only bank list the model returns and goes back to NORMAL.
 * getBankLogin either moves on to connect with the matched login or shows the unsupported alert
 * and goes back to NORMAL.
 */
package by.solledex.core.wallet.banks.add.search;

import by.solledex.core.BasePresenter;
import by.solledex.core.Callback;
import by.solledex.core.ViewMode;
import by.solledex.core.wallet.banks.Bank;
import by.solledex.core.wallet.banks.add.logins.BankLogin;

import java.util.List;

/**
 * Presenter to take the search results from {@link BankSearchModel} and explode them out to the view.
 */
public class BankSearchPresenter extends BasePresenter<BankSearchFrag>{

    private BankSearchModel model;

    public BankSearchPresenter(BankSearchModel model) {
        this.model = model;
    }

    public void performBankSearch(String query) {
        view.setViewMode(ViewMode.LOADING);
        model.getBanks(query, new Callback<List<Bank>>() {
            @Override
            public void onCompleted(final List<Bank> result) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showBanks(result);
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }
        });
    }

    public void getBankLogin(final Bank bank) {
        view.setViewMode(ViewMode.LOADING);

        model.getBankLogin(bank, new BankSearchModel.BankLoginCallback() {
            @Override
            public void onCompleted(final BankLogin bankLogin) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        // LOADING is left set here because the view navigates away to the connect
                        // screen.
                        view.connectToBank(bank, bankLogin);
                    }
                });
            }

            @Override
            public void bankUnsupported() {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        // Only the unsupported path restores NORMAL, since the user stays on the
                        // results list.
                        view.bankUnsupported();
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }
        });
    }
}
