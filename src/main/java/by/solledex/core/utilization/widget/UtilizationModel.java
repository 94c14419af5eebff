/*
 * Builds the per-card utilization list. It fetches the customer's cards, then requests details for
 * each card and derives balance, limit and percentage from each detail snapshot. The collected
 * rows go to the callback once every card has answered or 60 seconds have passed. With no cards
 * available, it completes with an empty list.
 */
package by.solledex.core.utilization.widget;

import by.solledex.core.Callback;
import by.solledex.core.other.Log;
import by.solledex.core.other.Util;
import by.solledex.core.utilization.CardCreditUtilization;
import by.solledex.core.utilization.CreditUtilization;
import by.solledex.core.wallet.cards.CustomerCardDetailSnapshot;
import by.solledex.core.wallet.cards.CustomerCardDetails;
import by.solledex.core.wallet.cards.CustomerCardV1;
import by.solledex.core.wallet.cards.CustomerCardsV1Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class UtilizationModel {

    private static final String TAG = UtilizationModel.class.getSimpleName();

    private CustomerCardsV1Model cardModel;

    public UtilizationModel(CustomerCardsV1Model cardModel) {
        this.cardModel = cardModel;
    }

    public void getCardCreditUtilizations(final Callback<List<CardCreditUtilization>> callback) {
        cardModel.fetchCustomerCards(new CustomerCardsV1Model.CardCallback() {

            @Override
            public void onCompleted(List<CustomerCardV1> data) {
                // Rows are added in the order responses arrive, which need not match the card
                // order, from the threads that deliver them.
                final List<CardCreditUtilization> cardCreditUtilizations =
                        Collections.synchronizedList(new ArrayList<>(data.size()));
                // There is one count per card, and each detail callback counts down once. With an
                // empty card list the count is 0, so await returns at once.
                final CountDownLatch latch = new CountDownLatch(data.size());

                for (final CustomerCardV1 card : data) {
                    cardModel.getCustomerCardDetails(card.getId(), new Callback<CustomerCardDetails>() {

                        @Override
                        public void onCompleted(CustomerCardDetails cardDetails) {
                            CustomerCardDetailSnapshot snapshot = cardDetails.getSnapshot();

                            // Absolute values remove the sign of the stored figures. Example: a
                            // balance of -250 shows as 250.
                            double balance = Math.abs(snapshot.getCurrentBalance());
                            double credit = Math.abs(snapshot.getCreditLimit());
                            // Example: a balance of 250 against a limit of 1000 gives 25. A zero
                            // limit gives 0.
                            int utilization = credit == 0 ? 0 : (int) ((balance / credit) * 100);

                            CreditUtilization creditUtilization = new CreditUtilization(balance, credit, utilization);
                            cardCreditUtilizations.add(new CardCreditUtilization(card.getName(), card.getProvider(),
                                    card.getImageUrl(), creditUtilization));

                            latch.countDown();
                        }
                    });
                }

                try {
                    // This blocks the thread that runs the card callback. The await result is
                    // ignored, so on timeout the callback gets only the rows that have arrived so
                    // far. Rows that arrive later are still added to the same list object.
                    latch.await(60, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Interruption is only logged, and the callback below still runs with whatever
                    // rows have arrived.
                    Log.e(TAG, Util.getStackTrace(e));
                }

                callback.onCompleted(cardCreditUtilizations);
            }

            @Override
            public void onNoCardsAvailable() {
                // Answering with an empty list means the caller always hears back, even with zero
                // cards.
                callback.onCompleted(Collections.emptyList());
            }
        });
    }
}
