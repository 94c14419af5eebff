/*
 * Passes the PIN flow's two server steps to AuthModel: verifying the current PIN and saving a new
 * one. Each model callback is turned into one fragment method, run through enqueueViewOperation.
 */
package by.solledex.core.settingsmenu.updatepin;

import by.solledex.core.BasePresenter;
import by.solledex.core.account.auth.AuthModel;

import java.util.Map;

public class UpdatePinPresenter extends BasePresenter<UpdatePinFrag> {

    AuthModel model;

    public UpdatePinPresenter(AuthModel model) {
        this.model = model;
    }

    /**
     * The data map from onComplete is not read. Success alone moves the fragment to new-PIN entry,
     * and onError sends it to the retry state.
     */
    public void confirmExistingPin(String pin){
        model.verifyPin(pin, new AuthModel.Callback() {
            @Override
            public void onComplete(Map<String, String> data) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showExistingPinConfirmed();
                    }
                });
            }

            @Override
            public void onError() {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showExistingPinEntryError();
                    }
                });
            }
        });
    }

    /**
     * The fragment calls this once both new entries match. Success goes back to settings, and an
     * error restarts the fragment's flow from the existing-PIN step.
     */
    public void SetNewPin(String pin){
        model.saveNewPin(pin, new AuthModel.Callback() {
            @Override
            public void onComplete(Map<String, String> data) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showPinUpdateComplete();
                    }
                });
            }

            @Override
            public void onError() {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showPinSaveError();
                    }
                });
            }
        });
    }
}
