/*
 * Fetches the customer's bills for a 30-day window from the CUSTOMER_BILLS endpoint. The result is
 * mapped with Bill.Mapper and handed to the caller's callback.
 */
package by.solledex.core.bills;

import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.internet.DataResolver;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BillsModel {

    private static final Bill.Mapper MAPPER = new Bill.Mapper();

    private WallabyApi api;

    public BillsModel(WallabyApi api) {
        this.api = api;
    }

    public void getUpcomingBills(final BillsCallback callback) {
        Endpoint endpoint = EndpointDefs.CUSTOMER_BILLS();
        // The window start is today's time rounded down to a multiple of HOURS_24_MS. For example,
        // if that constant is 86,400,000, then now = 1,000,000,000 gives startDate = 950,400,000
        // and endDate = 950,400,000 + 2,592,000,000 = 3,542,400,000.
        long today = new Date().getTime();
        // Round down to the start of the current day (UTC)
        long startDate = today - (today % EndpointDefs.HOURS_24_MS);
        long endDate = startDate + TimeUnit.DAYS.toMillis(30);
        endpoint.addJsonContent("startDate", startDate);
        endpoint.addJsonContent("endDate", endDate);
        // The result is forwarded unchanged, and this callback has only a success path.
        DataResolver.getListData(endpoint, new DataResolver.DataCallback<List<Bill>>() {
            @Override
            public void onComplete(List<Bill> bills) {
                callback.onCompleted(bills);
            }
        }, MAPPER);
    }

    public interface BillsCallback {
        void onCompleted(List<Bill> bills);
    }
}
