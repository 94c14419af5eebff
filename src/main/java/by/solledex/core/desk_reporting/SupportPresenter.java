/*
 * Passes ticket requests from a support fragment to SupportModel and turns the result into a
 * success or failure call on that fragment.
 */
package by.solledex.core.desk_reporting;

import by.solledex.core.BasePresenter;

public class SupportPresenter extends BasePresenter<BaseSupportFrag> {

    /**
     * Set once at construction and shared by every ticket this presenter sends.
     */
    private final SupportModel model;

    public SupportPresenter(SupportModel supportModel) {
        model = supportModel;
    }

    public void sendDeskSupportTicket(String subjectLine, String bodyTxt, String labels, String note, String contactOrAuthEmail, String mobile) {
        model.sendDeskSupportTicket(subjectLine, bodyTxt, labels, note, contactOrAuthEmail, mobile, new SupportModel.SupportCallback() {
            @Override
            public void onComplete() {
                // Both outcomes are wrapped in a Runnable for enqueueViewOperation rather than
                // calling view directly from the network callback.
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showDeskSupportTicketSent();
                    }
                });
            }

            @Override
            public void onFailure() {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showDeskSupportTicketSendFailure();
                    }
                });
            }
        });
    }

}
