/*
 * Home-screen widget for upcoming bills. On start it attaches its presenter and requests the
 * bills. When bills are available, the widget's subtitle shows the date of the first bill in the
 * list.
 */
package by.solledex.core.bills;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import by.solledex.core.R;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.home.WidgetFrag;
import by.solledex.core.other.UtilsUi;

import java.util.Date;
import java.util.List;

public class BillsWidgetFrag extends WidgetFrag {

    private BillsWidgetPresenter presenter;
    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle(getString(R.string.upcoming_bills));
        setSimpleEmptyText(getString(R.string.something_went_wrong));

        BillsModel model = new BillsModel(WallabyApi.getApi());
        presenter = new BillsWidgetPresenter(model);
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.attach(this);
        presenter.getUpcomingBills();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detach();
    }

    public void showBills(List<Bill> bills) {
        // Reads index 0 without checking, so the list must not be empty. BillsWidgetPresenter only
        // calls this when bills.isEmpty() is false.
        Bill aheadBill = bills.get(0);
        setSubtitle(UtilsUi.longDateFormat.format(new Date(aheadBill.getDate())));
    }
}
