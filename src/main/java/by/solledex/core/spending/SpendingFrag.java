/*
 * Spending screen that builds its model and presenter when content is created, starts loading in
 * onStart and detaches the presenter in onStop. When results arrive it fills the chart and the
 * list. The chart gets at most five slots: with an other total, the four largest categories are
 * drawn plus that total; otherwise every category gets its own slot. The list always shows all
 * categories.
 */
package by.solledex.core.spending;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.spending.details.SpendingDetailsFrag;
import by.solledex.core.wallet.banks.CustomerBankModel;
import by.solledex.core.wallet.cards.CustomerCardsV1Model;

import java.util.List;

public class SpendingFrag extends SpendingBaseFrag<SpendingCategory> {

    private SpendingPresenter presenter;

    @Override
    public void setScrollableContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        super.setScrollableContentView(inflater, parent, savedInstanceState);

        setTitle(getString(R.string.spending));
        setNavigationMode(NavigationMode.BACK);

        CustomerBankModel bankModel = new CustomerBankModel(WallabyApi.getApi());
        CustomerCardsV1Model cardsModel = new CustomerCardsV1Model(WallabyApi.getApi());
        SpendingModel spendingModel = new SpendingModel(bankModel, cardsModel);
        presenter = new SpendingPresenter(spendingModel);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Attaching comes first because the request immediately switches the attached view to
        // loading.
        presenter.attach(this);
        presenter.getSpendingCategories();
    }

    @Override
    public void onStop() {
        super.onStop();

        presenter.detach();
    }

    public void showSpendingCategories(List<SpendingCategory> spendingCategories,
                                       double summarySpend,
                                       @Nullable SpendingCategory otherCategory) {

        int explicitRanks = 4;

        // Example: seven categories with an other total draw slots 0 to 3 from the list and the
        // other total in slot 4; three categories and no other total draw slots 0 to 2.
        int rank = otherCategory == null ? spendingCategories.size() : explicitRanks;

        for (int i = 0; i < rank; i++) {
            setSpendingCategoryView(i, spendingCategories.get(i), summarySpend);
        }

        if (otherCategory != null) {
            // The other total arrives without a name, so it gets the localized label before
            // drawing.
            otherCategory.setName(getString(R.string.other));
            setSpendingCategoryView(rank, otherCategory, summarySpend);
        }

        getRecyclerView().setAdapter(new SpendingAdapter(spendingCategories, this));
    }

    public void onSpendingCategoryClick(SpendingCategory category) {
        getNavigator().navigateTo(SpendingDetailsFrag.newInstance(category.getName()), true);
    }
}
