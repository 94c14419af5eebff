/*
 * Runs the popular-bank screen. Each public method first puts the attached view into LOADING, then
 * asks PopularBanksModel for data, and passes the model's callback result to the view inside a
 * Runnable given to enqueueViewOperation. Both methods touch `view` synchronously before the
 * request starts, so a view must already be attached when they are called. getPopularBanks always
 * ends by restoring NORMAL. getBankLogins sends the view down one of three paths, depending on how
 * many logins the model reports.
 */
package by.solledex.core.wallet.banks.add.popular;

import by.solledex.core.BasePresenter;
import by.solledex.core.Callback;
import by.solledex.core.ViewMode;
import by.solledex.core.wallet.banks.Bank;
import by.solledex.core.wallet.banks.add.logins.BankLogin;
import by.solledex.core.wallet.banks.add.logins.BankLoginModel;

import java.util.List;

/**
 * Presenter to handle the logic required to query for popular banks and their bank logins. Uses {@link PopularBanksModel}
 * to complete the requests.
 */
public class PopularBanksPresenter extends BasePresenter<PopularBanksFrag> {

    private PopularBanksModel model;

    public PopularBanksPresenter(PopularBanksModel model) {
        this.model = model;
    }

    public void getPopularBanks() {
        view.setViewMode(ViewMode.LOADING);
        model.getPopularBanks(new Callback<List<Object>>() {
            @Override
            public void onCompleted(final List<Object> bankData) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        // bankData reaches the view as the raw List<Object> the model produced,
                        // because the presenter does no filtering or casting of it.
                        view.showPopularBankData(bankData);
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }
        });
    }

    /**
     * Exactly one of the three callbacks runs per lookup. The two that leave this screen keep
     * LOADING; an unsupported bank returns to the list.
     */
    public void getBankLogins(final Bank bank) {
        view.setViewMode(ViewMode.LOADING);

        model.getBankLogins(bank, new BankLoginModel.BankLoginsCallback() {
            @Override
            public void multipleBankLogins(final List<BankLogin> bankLogins) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        // Both the bank and its whole login list go to the view, which is left to
                        // pick a login; the presenter makes no choice on this path.
                        view.showMultipleBankLogins(bank, bankLogins);
                    }
                });
            }

            @Override
            public void singleBankLogin(final BankLogin bankLogin) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        // With a single login there is nothing to choose, so the view connects
                        // with it directly.
                        view.connectToBank(bank, bankLogin);
                    }
                });
            }

            @Override
            public void noSupportedBankLogins() {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        // The alert is shown first, and then NORMAL brings the bank list back
                        // behind it so the user can pick again.
                        view.bankUnsupported();
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }
        });
    }
}
