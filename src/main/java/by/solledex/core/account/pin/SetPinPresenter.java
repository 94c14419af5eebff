/*
 * Saves the confirmed PIN through AuthModel.saveNewPin. On completion it passes view.onNewPinSet
 * to enqueueViewOperation rather than calling the view directly from the model callback.
 */
package by.solledex.core.account.pin;

import by.solledex.core.BasePresenter;
import by.solledex.core.account.auth.AuthModel;

import java.util.Map;

public class SetPinPresenter extends BasePresenter<SetPinFrag> {

    private AuthModel model;

    public SetPinPresenter(AuthModel authModel) {
        model = authModel;
    }

    public void setNewPin(String newPinCode) {
        model.saveNewPin(newPinCode, new AuthModel.Callback() {
            @Override
            public void onComplete(Map<String, String> data) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.onNewPinSet();
                    }
                });
            }

            @Override
            public void onError() {

            }
        });
    }
}
