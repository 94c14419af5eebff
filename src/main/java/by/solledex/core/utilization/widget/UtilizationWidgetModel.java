/*
 * Produces a single combined utilization for the widget. It first asks the bank model whether any
 * bank is connected. If none is, it reports noConnectedBanks. Otherwise it fetches per-card
 * utilizations and sums their balances and limits into one CreditUtilization.
 */
package by.solledex.core.utilization.widget;

import by.solledex.core.Callback;
import by.solledex.core.utilization.CardCreditUtilization;
import by.solledex.core.utilization.CreditUtilization;
import by.solledex.core.wallet.banks.CustomerBankModel;

import java.util.List;

public class UtilizationWidgetModel {

    private CustomerBankModel bankModel;
    private UtilizationModel utilizationModel;

    public UtilizationWidgetModel(CustomerBankModel bankModel, UtilizationModel utilizationModel) {
        this.bankModel = bankModel;
        this.utilizationModel = utilizationModel;
    }

    public void getCreditUtilization(final CreditUtilizationCallback callback) {
        bankModel.hasConnectedBanks(new Callback<Boolean>() {

            @Override
            public void onCompleted(Boolean connected) {
                // connected is a Boolean and is unboxed here, so a null value would throw.
                if (connected) {
                    utilizationModel.getCardCreditUtilizations(new Callback<List<CardCreditUtilization>>() {

                        @Override
                        public void onCompleted(List<CardCreditUtilization> cardCreditUtilizations) {
                            // The sums use the absolute values already stored for each card.
                            double totalBalance = 0;
                            double totalCredit = 0;
                            for (CardCreditUtilization cardCreditUtilization : cardCreditUtilizations) {
                                totalBalance += cardCreditUtilization.getCreditUtilization().getBalance();
                                totalCredit += cardCreditUtilization.getCreditUtilization().getCredit();
                            }
                            // Utilization is taken over the totals, not as an average of per-card
                            // percentages. Example: 200/1000 and 300/500 give 500/1500, which is
                            // 33. A zero total limit, as with an empty list, gives 0.
                            int totalUtilization = totalCredit == 0 ? 0 : (int) ((totalBalance / totalCredit) * 100);

                            callback.onCompleted(new CreditUtilization(totalBalance, totalCredit, totalUtilization));
                        }
                    });
                } else {
                    callback.noConnectedBanks();
                }
            }
        });
    }

    /**
     * Carries the two outcomes of a request: the combined result, or the report that no bank is
     * connected.
     */
    public interface CreditUtilizationCallback {

        void onCompleted(CreditUtilization creditUtilization);

        void noConnectedBanks();
    }
}
