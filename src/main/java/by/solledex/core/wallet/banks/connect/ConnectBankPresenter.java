/*
 * Links ConnectBankFrag to ConnectBankModel. Each request first puts the view into loading mode.
 * The model's callback then reaches the view only through enqueueViewOperation, never by calling
 * the view directly.
 */
package by.solledex.core.wallet.banks.connect;

import by.solledex.core.BasePresenter;
import by.solledex.core.Callback;
import by.solledex.core.ViewMode;
import by.solledex.core.wallet.banks.add.logins.BankLogin;

public class ConnectBankPresenter extends BasePresenter<ConnectBankFrag> {

    private ConnectBankModel model;

    public ConnectBankPresenter(ConnectBankModel model) {
        this.model = model;
    }

    /**
     * Requires an attached view, since view is dereferenced before the model is called.
     */
    public void getBankLogin(String bankId, String bankLoginId) {

        view.setViewMode(ViewMode.LOADING);

        model.getBankLogin(bankId, bankLoginId, new Callback<BankLogin>() {
            @Override
            public void onCompleted(final BankLogin bankLogin) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        // The form is filled before loading mode ends, so the normal view appears
                        // already populated.
                        view.showBankLogin(bankLogin);
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }
        });
    }

    /**
     * Loading mode is not reset here; once the submission completes, the view's bankLoginComplete
     * navigates away instead.
     */
    public void submitBankCredentials(String bankId, BankLogin bankLogin) {

        view.setViewMode(ViewMode.LOADING);

        model.submitBankCredentials(bankId, bankLogin, new Callback<Void>() {
            @Override
            public void onCompleted(Void nothing) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.bankLoginComplete();
                    }
                });
            }
        });
    }
}
