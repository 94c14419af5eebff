/*
 * Home-screen widget showing a small grid of online merchants. On start it attaches its presenter
 * and requests merchants. Results are shown in a two-column, non-scrolling grid. Tapping a
 * merchant reports the tap, asks the presenter to mark it as top, and opens its details. The
 * widget's button opens the full online tab of BestCardFrag.
 */
package by.solledex.core.bestcard.online.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import by.solledex.core.R;
import by.solledex.core.bestcard.BestCardFrag;
import by.solledex.core.bestcard.details.online.OnlineDetailsFrag;
import by.solledex.core.bestcard.online.Merchant;
import by.solledex.core.bestcard.online.MerchantModel;
import by.solledex.core.bestcard.online.OnlineAdapter;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.home.WidgetListFrag;
import by.solledex.core.other.Util;
import by.solledex.core.reporting.LocalyticsReporting;
import by.solledex.core.ui.NonScrollableGridLayoutManager;

import java.util.List;

public class OnlineWidgetFrag extends WidgetListFrag implements OnlineAdapter.OnMerchantClickListener {

    private OnlineWidgetPresenter presenter;

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setContentView(inflater, container, savedInstanceState);
        setTitle(getString(R.string.online_caps));
        setButtonActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalyticsReporting.reportHome("widget_online_view_more");
                getNavigator().navigateTo(BestCardFrag.create(BestCardFrag.ONLINE), true);
            }
        });
        // The presenter switches to EMPTY when the model has no merchants, and this text is what
        // shows then.
        setSimpleEmptyText(getString(R.string.something_went_wrong));

        // A two-column grid that is not scrollable.
        recyclerView.setLayoutManager(new NonScrollableGridLayoutManager(getContext(), 2));

        MerchantModel model = new MerchantModel(WallabyApi.getApi());
        presenter = new OnlineWidgetPresenter(model);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter is attached before the request because getMerchants sets the view mode
        // immediately.
        presenter.attach(this);
        presenter.getMerchants();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detach();
    }

    public void showMerchants(List<Merchant> merchants) {
        // A new adapter is built for every result. The list is limited through Util.trim with a
        // limit of 4, which fills two grid rows.
        recyclerView.setAdapter(new OnlineAdapter(Util.trim(merchants, 4), this));
    }

    @Override
    public void onMerchantClick(Merchant merchant) {
        LocalyticsReporting.reportHome("widget_online_merchant");
        // The merchant is passed to the model before navigation, so this happens even if the user
        // then leaves the details screen.
        presenter.setMerchantAsTop(merchant);
        getNavigator().navigateTo(OnlineDetailsFrag.newInstance(merchant), true);
    }
}
