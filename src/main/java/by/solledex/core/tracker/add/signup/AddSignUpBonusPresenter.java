/*
 * Connects AddSignUpBonusFrag to AddSignUpBonusModel: it puts the view into loading mode, starts
 * the add request, and on completion queues the fragment's bonusAdded.
 */
package by.solledex.core.tracker.add.signup;

import by.solledex.core.BasePresenter;
import by.solledex.core.Callback;
import by.solledex.core.ViewMode;
import by.solledex.core.wallet.cards.CustomerCardDetails;

public class AddSignUpBonusPresenter  extends BasePresenter<AddSignUpBonusFrag> {
    private AddSignUpBonusModel model;

    public AddSignUpBonusPresenter(AddSignUpBonusModel model) {
        this.model = model;
    }

    public void addSignUpBonus(NewSignUpBonus newSignUpBonus,CustomerCardDetails customerCardDetails){
        // Uses view directly, so this must be called while the fragment is attached, between
        // onStart and onStop.
        view.setViewMode(ViewMode.LOADING);

        model.addSignUpBonus(newSignUpBonus,customerCardDetails, new Callback<Void>() {
            @Override
            public void onCompleted(Void nothing) {
                // The callback can arrive after onStop has detached the view, so the call goes
                // through enqueueViewOperation instead of touching view here.
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.bonusAdded();
                    }
                });
            }
        });
    }

}
