/*
 * Sends a support ticket to the server and reports the outcome through a two-method callback.
 */
package by.solledex.core.desk_reporting;

import by.solledex.core.account.auth.AuthStore;
import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.internet.Callback;

public class SupportModel {

    public void sendDeskSupportTicket(String subjectLine,
                                      String bodyTxt,
                                      String labels,
                                      String note,
                                      String contactOrAuthEmail,
                                      String mobile,
                                      final SupportCallback supportCallback
    ) {
        // The endpoint carries every ticket field; when nobody is logged in, auth is switched off
        // for the request so no session is required.
        Endpoint suppEP = EndpointDefs.SUPPORT_V4(subjectLine, bodyTxt, labels, note, contactOrAuthEmail, mobile);
        if (!AuthStore.getInstance().isLoggedIn()) suppEP.setUseAuth(false);

        WallabyApi.getApi().getArgsFromInternet(suppEP, new Callback() {
            @Override
            public void done(boolean success) {
                // The boolean from the network callback maps to exactly one of onComplete or
                // onFailure, so supportCallback must not be null.
                if (success) {
                    supportCallback.onComplete();
                } else {
                    supportCallback.onFailure();
                }
            }
        });
    }

    public interface SupportCallback {
        void onComplete();
        void onFailure();
    }

}
