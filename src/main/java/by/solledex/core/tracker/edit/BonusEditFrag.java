/*
 * Edit screen for one existing bonus, where pressing back saves: it validates the editor and sends
 * an update instead of leaving. The delete button removes the bonus. The deleting and updating
 * flags make back presses do nothing while a request is in flight. allowBackPress is set in
 * bonusDeleted and bonusUpdated, after the presenter reports completion, so the following back
 * press is no longer intercepted. The presenter is built in setScrollableContentView and attached
 * and detached in onStart and onStop.
 */
package by.solledex.core.tracker.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.solledex.core.BaseApp;
import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.ScrollableBaseFrag;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.tracker.Bonus;
import by.solledex.core.tracker.BonusDetailsView;
import by.solledex.core.tracker.BonusEditorView;

import com.squareup.picasso.Picasso;

public class BonusEditFrag extends ScrollableBaseFrag {

    /**
     * Set by the delete button and never cleared, so back stays blocked until bonusDeleted sets
     * allowBackPress.
     */
    private boolean deleting;
    /**
     * While an update is in flight, further back presses are swallowed so no second update starts.
     */
    private boolean updating;
    /**
     * Once true, onBackPress returns false for every later back press.
     */
    private boolean allowBackPress;
    /**
     * Kept as a field because onBackPress reads the edited values from it.
     */
    private BonusEditorView bonusEditorView;
    private BonusEditPresenter presenter;

    public BonusEditFrag() {}

    public static BonusEditFrag newInstance(Bonus bonus) {
        Bundle args = new Bundle();
        args.putParcelable("bonus", bonus);
        BonusEditFrag fragment = new BonusEditFrag();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setScrollableContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_bonus_edit, parent);
        Bonus bonus = getArguments().getParcelable("bonus");

        setTitle(getString(R.string.bonus_edit_sign_up_bonus));
        setNavigationMode(NavigationMode.BACK);

        ImageView cardImage = (ImageView) rootView.findViewById(R.id.bonus_card_image);
        Picasso.with(BaseApp.getInstance()).load(bonus.getImageUrl()).placeholder(R.drawable.missing_card).into(cardImage);

        TextView cardName = (TextView) rootView.findViewById(R.id.bonus_card_name);
        cardName.setText(bonus.getCardName());

        TextView bankName = (TextView) rootView.findViewById(R.id.bonus_bank_name);
        bankName.setText(bonus.getBankName());

        BonusDetailsView bonusDetailsView = (BonusDetailsView) rootView.findViewById(R.id.bonus_edit_detail_view);
        bonusDetailsView.setViewState(bonus);

        bonusEditorView = (BonusEditorView) rootView.findViewById(R.id.bonus_edit_editor_view);
        bonusEditorView.setRewardType(bonus.getRewardType());
        bonusEditorView.setViewState(bonus);

        rootView.findViewById(R.id.bonus_edit_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleting = true;
                presenter.deleteBonus();
            }
        });

        BonusEditModel model = new BonusEditModel(WallabyApi.getApi(), bonus);
        presenter = new BonusEditPresenter(model);
    }

    @Override
    public boolean onBackPress() {
        // This is checked first because deleting and updating are never reset. After completion
        // they are still true, and only this check lets the back through.
        if (allowBackPress) {
            return false;
        }

        if (deleting || updating) {
            return true;
        }

        // If validation fails, nothing is sent and the method still returns true, so the user
        // stays on the screen to correct the input.
        if (bonusEditorView.validateEntries()) {
            int amount = bonusEditorView.getAmount();
            int spend = bonusEditorView.getSpend();
            int duration = bonusEditorView.getDuration();
            long startTime = bonusEditorView.getSignUpDate();
            // Set before the request starts, so a second back press during the update is swallowed
            // and does not start another update.
            updating = true;
            presenter.updateBonus(amount, spend, duration, startTime);
        }

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.attach(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detach();
    }

    /**
     * Called after the delete completes; sets the flag first so the navigator's back press is not
     * intercepted by onBackPress.
     */
    public void bonusDeleted() {
        allowBackPress = true;
        getNavigator().pressBack();
    }

    public void bonusUpdated() {
        allowBackPress = true;
        getNavigator().pressBack();
    }
}
