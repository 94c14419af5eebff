/*
 * Carries out the actions that BankDetailsFrag forwards. Unlinking calls the model and refreshes
 * the view straight after. Deleting puts the view into loading mode and tells it to return only
 * when the model's callback fires, through enqueueViewOperation.
 */
package by.solledex.core.wallet.banks.details;

import by.solledex.core.BasePresenter;
import by.solledex.core.Callback;
import by.solledex.core.ViewMode;
import by.solledex.core.wallet.banks.CustomerBank;
import by.solledex.core.wallet.banks.CustomerBankAccount;
import by.solledex.core.wallet.banks.CustomerBankModel;

public class BankDetailsPresenter extends BasePresenter<BankDetailsFrag> {

    private CustomerBankModel model;

    public BankDetailsPresenter(CustomerBankModel model) {
        this.model = model;
    }

    /**
     * quickRefresh runs right after ignoreBankAccount returns, without waiting on any callback.
     * The row therefore shows whatever state the account holds at that point.
     */
    public void unlinkBankAccount(CustomerBank customerBank, CustomerBankAccount account) {
        model.ignoreBankAccount(customerBank, account);
        view.quickRefresh();
    }

    public void deleteBank(CustomerBank customerBank) {

        // Loading mode is not cleared afterwards; the view leaves the screen through
        // returnToWallet instead.
        view.setViewMode(ViewMode.LOADING);

        model.deleteBank(customerBank, new Callback<Void>() {
            @Override
            public void onCompleted(Void nothing) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.returnToWallet();
                    }
                });
            }
        });
    }
}
