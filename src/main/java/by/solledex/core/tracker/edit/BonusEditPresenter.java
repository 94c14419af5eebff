/*
 * Connects BonusEditFrag to BonusEditModel for both update and delete. Each one puts the view into
 * loading mode, starts the model call, and on completion queues the fragment's bonusUpdated or
 * bonusDeleted through enqueueViewOperation. Those fragment methods then let the back navigation
 * through.
 */
package by.solledex.core.tracker.edit;

import by.solledex.core.BasePresenter;
import by.solledex.core.Callback;
import by.solledex.core.ViewMode;

public class BonusEditPresenter extends BasePresenter<BonusEditFrag> {

    private BonusEditModel model;

    public BonusEditPresenter(BonusEditModel model) {
        this.model = model;
    }

    public void updateBonus(int amount, int spend, int duration, long startTime) {
        view.setViewMode(ViewMode.LOADING);
        // When the values are unchanged, the model calls back during this call, so bonusUpdated is
        // queued while the view is still attached.
        model.updateBonus(amount, spend, duration, startTime, new Callback<Void>() {
            @Override
            public void onCompleted(Void nothing) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.bonusUpdated();
                    }
                });
            }
        });
    }

    public void deleteBonus() {
        view.setViewMode(ViewMode.LOADING);
        // Unlike update, a delete always makes a request.
        model.deleteBonus(new Callback<Void>() {
            @Override
            public void onCompleted(Void nothing) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.bonusDeleted();
                    }
                });
            }
        });
    }
}
