/*
 * Connects CustCardDetailsFrag to CustCardDetailsModel. Most actions set the view's mode to
 * LOADING first, then call the model, and hand every view update to enqueueViewOperation as a
 * Runnable rather than touching the view from the callback. Loading the card details also triggers
 * fetchCardFeatures once the card is known. Only some paths set the mode back to NORMAL: the
 * detail load, the reward-unit update, the reward-value fetch and the unsupported-bank case. The
 * other LOADING actions leave that step to the view methods they call.
 */
package by.solledex.core.wallet.cards.carddetails;

import by.solledex.core.BasePresenter;
import by.solledex.core.Callback;
import by.solledex.core.ViewMode;
import by.solledex.core.searchcards.CardV4;
import by.solledex.core.wallet.banks.add.logins.BankLogin;
import by.solledex.core.wallet.cards.CustomRewardUnit;
import by.solledex.core.wallet.cards.CustomerCardDetails;

import java.util.List;

import org.json.JSONObject;

public class CustCardDetailsPresenter extends BasePresenter<CustCardDetailsFrag> {
    private CustCardDetailsModel model;
    public CustCardDetailsPresenter(CustCardDetailsModel model) {
        this.model = model;
    }

    public void fetchCardDetails(long custCardId) {
        // Set before the request starts, so the view is loading until a queued runnable replaces
        // the mode.
        view.setViewMode(ViewMode.LOADING);
        model.fetchCustomerCardDetails(custCardId, new Callback<CustomerCardDetailsAggregate>() {
            @Override
            public void onCompleted(final CustomerCardDetailsAggregate aggregate) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showCustomerCardDetails(aggregate);
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
                // Runs right after the display runnable is queued rather than inside it. It uses
                // the card ID from the loaded details to request the card's features.
                fetchCardFeatures(aggregate.getCustomerCardDetails().getCardId());
            }

            @Override
            public void onFailure() {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        // Reached when the lookup returns no card, and the view switches to its
                        // empty state.
                        view.setViewMode(ViewMode.EMPTY);
                    }
                });
            }
        });
    }

    /**
     * The view is set back to NORMAL whether the update succeeds or fails.
     */
    public void updateSelectedRewardUnit(long cardId,CustomRewardUnit selectedRewardUnit) {
        view.setViewMode(ViewMode.LOADING);
        model.updateRewardUnitSelection(cardId, selectedRewardUnit, new Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }

            @Override
            public void onFailure() {
                // Delegates to onCompleted, so both outcomes run the same code.
                onCompleted(null);
            }
        });
    }

    /**
     * The model's callback has no failure method, so only the success path updates the view,
     * opening the reward-value dialog with the raw JSON rows.
     */
    public void fetchRewardValues(CustomerCardDetails cardDetails) {
        view.setViewMode(ViewMode.LOADING);
        model.fetchRewardValues(cardDetails, new Callback<List<JSONObject>>() {
            @Override
            public void onCompleted(final List<JSONObject> data) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showChangeRewardValueDialog(data);
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });

            }
        });
    }
    /**
     * Passes straight through to the model without changing the view mode or reporting a result.
     */
    public void updateSelectedRewardValue(CustomerCardDetails cardDetails, int finalRewardUnitId, double newValue) {
        model.updateSelectedRewardValue(cardDetails, finalRewardUnitId, newValue);
    }

    /**
     * The model calls onCompleted whether the request succeeds or fails, so the view always
     * receives the requested value.
     */
    public void updateMinDaysFromClose(long providerLoginId, long providerAccountId, final int minDaysFromClose) {
        model.updateMinDaysFromClose(providerLoginId, providerAccountId, minDaysFromClose, new Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.onMinDaysFromCloseUpdated(minDaysFromClose);
                    }
                });
            }
        });
    }

    /**
     * Does not change the view mode; the features are shown when the list arrives.
     */
    public void fetchCardFeatures(String customerCardId) {
        model.fetchCardV4(customerCardId, new Callback<List<CardV4>>() {
            @Override
            public void onCompleted(final List<CardV4> data) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showCardFeatures(data);
                    }
                });
            }
        });
    }

    /**
     * Reports the captured newPercentage rather than the data argument. The model echoes the same
     * value, so the two match.
     */
    public void changeMaxCreditUtilization(long providerLoginId, long providerAccountId, final double newPercentage) {
        model.changeMaxCreditUtilization(providerLoginId, providerAccountId, newPercentage, new Callback<Double>() {
            @Override
            public void onCompleted(Double data) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.onMaxCreditUtilizationChanged(newPercentage);
                    }
                });
            }
        });
    }

    /**
     * The view gets the requested date, which the model passes back only after a successful
     * update.
     */
    public void updateAnniversaryDate(long providerLoginId, long providerAccountId, final long newDateInMillis) {
        model.changeAnniversaryDate(providerLoginId, providerAccountId, newDateInMillis, new Callback<Long>() {
            @Override
            public void onCompleted(Long data) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.onAnniversaryDateUpdated(newDateInMillis);
                    }
                });
            }
        });
    }

    /**
     * Here the value echoed by the model is used, and it equals newApr.
     */
    public void changeCustomApr(long providerLoginId, long providerAccountId, final double newApr) {
        model.changeCustomApr(providerLoginId, providerAccountId, newApr, new Callback<Double>() {
            @Override
            public void onCompleted(final Double reportedApr) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.onCustomAprUpdated(reportedApr);
                    }
                });
            }
        });
    }

    /**
     * In the callback, the parameter newDueDay shadows the outer one, and the view gets the
     * model's echoed value, which is the same number.
     */
    public void updatePaymentDueDay(long providerLoginId, long providerAccountId, final int newDueDay) {
        model.changePaymentDueDay(providerLoginId, providerAccountId, newDueDay, new Callback<Integer>() {
            @Override
            public void onCompleted(final Integer newDueDay) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.onPaymentDueDayUpdated(newDueDay);
                    }
                });
            }
        });
    }

    /**
     * As with the due day, the callback parameter shadows newClosingDay and carries the same
     * echoed value.
     */
    public void updateStatementClosingDay(long providerLoginId, long providerAccountId, final int newClosingDay) {
        model.changeStatementClosingDay(providerLoginId, providerAccountId, newClosingDay, new Callback<Integer>() {
            @Override
            public void onCompleted(final Integer newClosingDay) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.onStatementClosingDayUpdated(newClosingDay);
                    }
                });
            }
        });
    }

    /**
     * Sets LOADING. The unsupported-bank path restores NORMAL here, while the success path only
     * asks the view to connect with the login's ID.
     */
    public void getBankLogin(CustomerCardDetails customerCardDetails) {
        view.setViewMode(ViewMode.LOADING);
        model.getBankLogin(customerCardDetails, new CustCardDetailsModel.BankLoginCallback() {
            @Override
            public void onCompleted(final BankLogin bankLogin) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.connectToBank(bankLogin.getId());
                    }
                });

            }

            @Override
            public void bankUnsupported() {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.bankUnsupported();
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }
        });
    }

    /**
     * Sets LOADING and calls the view's onCardRemoved only after a successful delete, because the
     * model does not call back on failure.
     */
    public void removeCard(long cardId) {
        view.setViewMode(ViewMode.LOADING);
        model.removeCardFromWallet(cardId, new Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.onCardRemoved();
                    }
                });
            }
        });
    }
}
