/*
 * Loads the customer's banks through the model and passes the results to the fragment. View
 * updates inside callbacks go through enqueueViewOperation. An empty result switches the view to
 * its empty state; otherwise the rows are shown and the mode becomes NORMAL. refreshBanks follows
 * the same path, but clears the model's cache first and ends with refreshCompleted.
 */
package by.solledex.core.wallet.banks;

import by.solledex.core.BasePresenter;
import by.solledex.core.Callback;
import by.solledex.core.ViewMode;

import java.util.List;

public class WalletBanksPresenter extends BasePresenter<WalletBanksFrag> {
    private CustomerBankModel model;

    public WalletBanksPresenter(CustomerBankModel model) {
        this.model = model;
    }

    public void getBanks() {
        // This is set before the request is made, so a view must already be attached.
        view.setViewMode(ViewMode.LOADING);

        model.getBanks(new Callback<List<CustomerBank>>() {
            public void onCompleted(final List<CustomerBank> customerBanks) {
                enqueueViewOperation(new Runnable() {
                    public void run() {
                        if (customerBanks.isEmpty()) {
                            view.showNoBanksConnected();
                            view.setViewMode(ViewMode.EMPTY);
                        } else {
                            view.showBanks(customerBanks);
                            view.setViewMode(ViewMode.NORMAL);
                        }
                    }
                });
            }
        });
    }

    public void refreshBanks() {
        // Unlike getBanks, this path sets no LOADING mode, and it clears the model's bank cache
        // before making the same request.
        model.clearBanksCache();

        model.getBanks(new Callback<List<CustomerBank>>() {
            public void onCompleted(final List<CustomerBank> customerBanks) {
                enqueueViewOperation(new Runnable() {
                    public void run() {
                        if (customerBanks.isEmpty()) {
                            view.showNoBanksConnected();
                            view.setViewMode(ViewMode.EMPTY);
                        } else {
                            // As in getBanks, the mode switches to NORMAL so the rows are shown
                            // even when the refresh started from the empty state.
                            view.showBanks(customerBanks);
                            view.setViewMode(ViewMode.NORMAL);
                        }
                        // Called in both branches, after the mode has changed.
                        view.refreshCompleted();
                    }
                });
            }
        });
    }

    public void ignoreBankAccount(CustomerBank customerBank, CustomerBankAccount customerBankAccount) {
        model.ignoreBankAccount(customerBank, customerBankAccount);
        // Rebinds straight after the model call and does not wait for any callback.
        view.quickRefresh();
    }
}
