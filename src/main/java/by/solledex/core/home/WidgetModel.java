/*
 * Static access to the user's widget list from the APP_SCREEN endpoint. getWidgets resolves the
 * list through DataResolver with Widget.Mapper, drops unsupported types and sorts by position
 * before calling back. updateWidgets stores the given widgets in the local cache for that endpoint
 * and POSTs them.
 */
package by.solledex.core.home;

import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.ExpiringList;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.internet.DataResolver;
import by.solledex.core.internet.Internet;
import by.solledex.core.other.Log;
import by.solledex.core.other.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class WidgetModel {
    private static final String TAG             = WidgetModel.class.getSimpleName();
    private static final Widget.Mapper WIDGET_MAPPER = new Widget.Mapper();

    /**
     * REWARDS, SPEND_MONITOR and SPENDING are removed here, so callers never receive them even
     * though HomeFrag has fragments for two of them.
     */
    private static final Set<Integer> UNSUPPORTED_WIDGETS;

    static {
        UNSUPPORTED_WIDGETS = new HashSet<>();
        UNSUPPORTED_WIDGETS.add(Widget.REWARDS);
        UNSUPPORTED_WIDGETS.add(Widget.SPEND_MONITOR);
        UNSUPPORTED_WIDGETS.add(Widget.SPENDING);
    }

    private WidgetModel() {}

    public interface WidgetCallback {
        void onComplete(List<Widget> widgets);
    }

    /**
     * Retrieves the user's {@link Widget}s.
     *
     * @param callback Callback to receive the data.
     */
    public static void getWidgets(final WidgetCallback callback) {
        DataResolver.getListData(EndpointDefs.APP_SCREEN(), new DataResolver.DataCallback<List<Widget>>() {
            @Override
            public void onComplete(List<Widget> result) {
                for(Iterator<Widget> it = result.iterator(); it.hasNext();) {
                    if(UNSUPPORTED_WIDGETS.contains(it.next().getId())) {
                        it.remove();
                    }
                }

                // The sort uses Widget.compareTo, so the callback gets widgets in ascending
                // position order.
                Collections.sort(result);

                callback.onComplete(result);
            }
        }, WIDGET_MAPPER);
    }

    public static void updateWidgets(List<Widget> widgets) {
        WallabyApi api = WallabyApi.getApi();
        Endpoint endpoint = EndpointDefs.APP_SCREEN();

        List<JSONObject> items = new ArrayList<>(widgets.size());
        ExpiringList list = new ExpiringList<>();

        // A widget that fails to convert is logged and left out of both the cached list and the
        // request body.
        for(Widget widget : widgets) {
            try {
                JSONObject json = WIDGET_MAPPER.toJson(widget);
                items.add(json);
                list.add(json.toString());
            } catch (JSONException e) {
                Log.e(TAG, Util.getStackTrace(e));
            }
        }

        // The cache is updated before the request goes out; the request is then sent as a POST and
        // expects a no-content status.
        api.updateListEndpoint(endpoint, list);

        endpoint.setRequestMethod(Internet.REQ_METHOD.POST);
        endpoint.setExpectedStatus(Internet.STATUS.NO_CONTENT);
        endpoint.setJsonArray(items);
        api.getFromInternet(endpoint);
    }
}
