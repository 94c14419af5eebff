/*
 * Two-column grid of online merchants with pull-to-refresh. The presenter is built once in
 * `setContentView`, attached and asked for merchants on every start, and detached on stop. Tapping
 * a merchant reports the event, moves that merchant to the top of the cached list, and opens its
 * details.
 */
package by.solledex.core.bestcard.online;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import by.solledex.core.ListFrag;
import by.solledex.core.R;
import by.solledex.core.bestcard.details.online.OnlineDetailsFrag;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.reporting.LocalyticsReporting;

import java.util.List;

public class OnlineFrag extends ListFrag implements OnlineAdapter.OnMerchantClickListener, SwipeRefreshLayout.OnRefreshListener {
    private OnlinePresenter presenter;

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setContentView(inflater, container, savedInstanceState);
        allowToolbarUpdates(false);
        setSimpleEmptyText(getString(R.string.something_went_wrong));
        // Two columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        setOnRefreshListener(this);
        MerchantModel merchantModel = new MerchantModel(WallabyApi.getApi());
        presenter = new OnlinePresenter(merchantModel);
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.attach(this);
        // Loads on every start, including when coming back from a details screen.
        presenter.getMerchants();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detach();
    }

    public void showMerchants(List<Merchant> merchants) {
        recyclerView.setAdapter(new OnlineAdapter(merchants, this));
    }

    @Override
    public void onMerchantClick(Merchant merchant) {
        LocalyticsReporting.reportBestCardOnline("online_merchant_details");
        // This reorders only the cached list; the grid on screen keeps its order until merchants
        // are loaded again.
        presenter.setMerchantAsTop(merchant);
        getNavigator().navigateTo(OnlineDetailsFrag.newInstance(merchant), true);
    }

    @Override
    public void onRefresh() {
        // A refresh does not switch to the loading view; the presenter ends the swipe indicator
        // through `refreshCompleted`.
        presenter.refreshMerchants();
    }
}
