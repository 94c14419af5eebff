/*
 * Builds the add-bank list by fetching all banks, then the customer's cards, and moving the banks
 * that any card belongs to into their own group ahead of the rest. The result is a flat list where
 * each BankCategory value is followed by the banks of that group, the shape PopularBanksAdapter
 * draws. Login lookups for a tapped bank are passed to BankLoginModel.
 */
package by.solledex.core.wallet.banks.add.popular;

import by.solledex.core.Callback;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.internet.DataResolver;
import by.solledex.core.wallet.banks.Bank;
import by.solledex.core.wallet.banks.add.logins.BankLoginModel;
import by.solledex.core.wallet.cards.CustomerCardV1;
import by.solledex.core.wallet.cards.CustomerCardsV1Model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PopularBanksModel {

    public enum BankCategory {
        USER_BANK, POPULAR_BANK
    }

    private static final Bank.Mapper BANK_MAPPER = new Bank.Mapper();

    private CustomerCardsV1Model customerCardModel;
    private BankLoginModel bankLoginModel;

    public PopularBanksModel(CustomerCardsV1Model customerCardModel, BankLoginModel bankLoginModel) {
        this.customerCardModel = customerCardModel;
        this.bankLoginModel = bankLoginModel;
    }

    public void getPopularBanks(final Callback<List<Object>> callback) {
        DataResolver.getListData(EndpointDefs.BANKS_V4(), new DataResolver.DataCallback<List<Bank>>() {

            @Override
            public void onComplete(final List<Bank> allBanks) {
                // Cards are fetched only after the bank list arrives, because both are needed to
                // split the banks.
                customerCardModel.fetchCustomerCards(new CustomerCardsV1Model.CardCallback() {

                    @Override
                    public void onCompleted(List<CustomerCardV1> cards) {
                        // A set collapses several cards from the same bank into one id.
                        Set<String> userBankIds = new HashSet<>();
                        for (CustomerCardV1 card : cards) {
                            userBankIds.add(card.getBankId());
                        }

                        List<Bank> userBanks = new ArrayList<>();
                        Iterator<Bank> iterator = allBanks.iterator();
                        // Matches are removed from allBanks itself, so afterwards it holds only
                        // the other banks. For example, banks A, B, C with a card at B give
                        // [USER_BANK, B, POPULAR_BANK, A, C].
                        while (iterator.hasNext()) {
                            Bank bank = iterator.next();
                            if (userBankIds.contains(bank.getId())) {
                                userBanks.add(bank);
                                iterator.remove();
                            }
                        }

                        List<Object> bankData = new ArrayList<>();

                        if (!userBanks.isEmpty()) {
                            bankData.add(BankCategory.USER_BANK);
                            bankData.addAll(userBanks);
                        }

                        // Each header is added only when its group has banks, so with cards at
                        // every bank there is no POPULAR_BANK header.
                        if (!allBanks.isEmpty()) {
                            bankData.add(BankCategory.POPULAR_BANK);
                            bankData.addAll(allBanks);
                        }

                        callback.onCompleted(bankData);
                    }

                    @Override
                    public void onNoCardsAvailable() {
                        List<Object> bankData = new ArrayList<>(allBanks);
                        // Without cards every bank is popular and the header goes first; here it
                        // is added even when allBanks is empty.
                        bankData.add(0, BankCategory.POPULAR_BANK);
                        callback.onCompleted(bankData);
                    }
                });
            }
        }, BANK_MAPPER);
    }

    public void getBankLogins(Bank bank, BankLoginModel.BankLoginsCallback callback) {
        bankLoginModel.getBankLogins(bank.getId(), callback);
    }
}
