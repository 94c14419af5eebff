/*
 * Drives SpendMonitorTransactionsFrag from SpendMonitorTransactionsModel results and serves as the
 * model's callback itself. Each result is wrapped in a Runnable for enqueueViewOperation, which
 * pairs the content update with its ViewMode: NORMAL for a list, and EMPTY both when there are no
 * transactions and when no bank is connected.
 */
package by.solledex.core.spendmonitor.transactions;

import by.solledex.core.BasePresenter;
import by.solledex.core.ViewMode;

import java.util.List;

public class SpendMonitorTransactionsPresenter extends BasePresenter<SpendMonitorTransactionsFrag> implements SpendMonitorTransactionsModel.SpendMonitorTransactionsCallback {

    private SpendMonitorTransactionsModel model;

    public SpendMonitorTransactionsPresenter(SpendMonitorTransactionsModel model) {
        this.model = model;
    }

    public void getTransactions(boolean missedRewardsOnly) {
        view.setViewMode(ViewMode.LOADING);
        model.getTransactions(missedRewardsOnly, this);
    }

    /**
     * Unlike getTransactions, this does not switch to LOADING, so the current rows stay until the
     * new result arrives.
     */
    public void changeMissedRewardsSetting(boolean missedRewardsOnly) {
        model.getTransactions(missedRewardsOnly, this);
    }

    @Override
    public void onCompleted(final List<Object> transactions) {
        enqueueViewOperation(new Runnable() {
            @Override
            public void run() {
                // The content is set before the mode, so the list is already filled when NORMAL
                // applies.
                view.showTransactions(transactions);
                view.setViewMode(ViewMode.NORMAL);
            }
        });
    }

    @Override
    public void noTransactions() {
        enqueueViewOperation(new Runnable() {
            @Override
            public void run() {
                view.showNoTransactions();
                view.setViewMode(ViewMode.EMPTY);
            }
        });
    }

    @Override
    public void banksNotConnected() {
        enqueueViewOperation(new Runnable() {
            @Override
            public void run() {
                view.showBanksNotConnected();
                view.setViewMode(ViewMode.EMPTY);
            }
        });
    }
}
