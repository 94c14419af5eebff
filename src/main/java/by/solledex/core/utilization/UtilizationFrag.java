/*
 * The full screen listing credit utilization per card. setContentView inflates the layout, sets
 * the title and back navigation, styles the list, and builds the presenter over a UtilizationModel
 * backed by the card API. Each onStart attaches the presenter and asks for data, and the presenter
 * answers through showCardCreditUtilizations. onStop detaches the presenter.
 */
package by.solledex.core.utilization;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import by.solledex.core.BaseFrag;
import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.ui.SpacingItemDecoration;
import by.solledex.core.utilization.widget.UtilizationModel;
import by.solledex.core.wallet.cards.CustomerCardsV1Model;

import java.util.List;

public class UtilizationFrag extends BaseFrag {

    private UtilizationPresenter presenter;
    private RecyclerView recyclerView;

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_utilization, parent);

        setTitle(getString(R.string.credit_utilization));
        setNavigationMode(NavigationMode.BACK);

        recyclerView = rootView.findViewById(R.id.utilization_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new SpacingItemDecoration(getContext(), 8));
        recyclerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_background));

        CustomerCardsV1Model cardModel = new CustomerCardsV1Model(WallabyApi.getApi());
        UtilizationModel model = new UtilizationModel(cardModel);
        // onStart dereferences presenter, so setContentView must have run before the fragment
        // starts.
        presenter = new UtilizationPresenter(model);
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.attach(this);
        // Requesting in onStart reloads the list each time the screen becomes visible again.
        presenter.getCardCreditUtilizations();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detach();
    }

    public void showCardCreditUtilizations(List<CardCreditUtilization> cardCreditUtilizations) {
        // A new adapter replaces any previous one, so every load rebuilds all rows.
        recyclerView.setAdapter(new UtilizationAdapter(cardCreditUtilizations));
    }
}
