/*
 * Shows a card's reward options in a RecyclerView driven by RewardCategoryAdapter and saves the
 * user's picks through RewardCategoryDialogPresenter. The card details travel in the fragment
 * arguments under "customer_card_details"; the adapter gets getCardId() and the presenter gets
 * getId() when saving. When the adapter reports a chosen option, the dialog shows a prompt built
 * from its max, and Save reports only once the adapter says the selection is complete. The
 * presenter is attached in onStart and detached in onStop, and its success result reaches
 * onChangesReported, which hands the options to the target fragment and closes the dialog.
 */
package by.solledex.core.wallet.cards.carddetails.reward_category_dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import by.solledex.core.R;
import by.solledex.core.ui.SpacingItemDecoration;
import by.solledex.core.wallet.cards.CustomerCardDetails;
import by.solledex.core.wallet.cards.Option;
import by.solledex.core.wallet.cards.RewardOption;
import by.solledex.core.wallet.cards.carddetails.CustCardDetailsFrag;

import java.util.List;

/** Dialog that allows the user to select reward options on a card. */
public class RewardCategoryDialogFrag extends DialogFragment implements RewardCategoryAdapter.ItemClickListener {

    /**
     * Kept so onDoneWithCategory can update the prompt views after the view is created.
     */
    View rootView;
    RecyclerView recyclerView;
    RewardCategoryDialogPresenter presenter;

    /**
     *
     * @param cardDetails the card whose reward options we are loading into the dialog
     */
    public static RewardCategoryDialogFrag newInstance(CustomerCardDetails cardDetails) {
        // Stores the details as a Parcelable argument, so the dialog can read them back in
        // onCreateView, including after the fragment is recreated.
        Bundle bundle = new Bundle();
        bundle.putParcelable("customer_card_details", cardDetails); //to load its reward options
        RewardCategoryDialogFrag instance = new RewardCategoryDialogFrag();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.OverlayDialog);

        // The model is created here, so each dialog instance has its own model and presenter.
        presenter = new RewardCategoryDialogPresenter(new RewardCategoryDialogModel());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_card_reward_options_dialog, container, false);

        rootView.findViewById(R.id.reward_options_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              dismiss();
            }
        });
        // Rows are built only when details are present in the arguments.
        CustomerCardDetails details = getArguments().getParcelable("customer_card_details");
        if (details != null) {
            List<RewardOption> rewardOptions = details.getRewardOptions();
            recyclerView = (RecyclerView) rootView.findViewById(R.id.reward_options_recyclerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.addItemDecoration(new SpacingItemDecoration(getContext(), 16));

            // Passes this dialog as the adapter's ItemClickListener, so picking a RewardOption
            // calls onDoneWithCategory.
            if (getArguments().getParcelable("customer_card_details") != null)
                recyclerView.setAdapter(new RewardCategoryAdapter(this, rewardOptions, ((CustomerCardDetails)getArguments().getParcelable("customer_card_details")).getCardId() ));
        }

        // Second cancel control; like reward_options_cancel it closes the dialog without saving
        // anything.
        rootView.findViewById(R.id.reward_category_selections_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Save reads the adapter's current state on each click rather than a copy taken earlier.
        rootView.findViewById(R.id.reward_category_selections_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saves the user's choices once all selections are made.
                if (((RewardCategoryAdapter)recyclerView.getAdapter()).hasFinishedSelectingRewardOptions())
                    presenter.reportUsersSelectedRewardCategoryOptions(((CustomerCardDetails)getArguments().getParcelable("customer_card_details")).getId(), ((RewardCategoryAdapter)recyclerView.getAdapter()).getselectedRewardOptions());
                else
                    Toast.makeText(getContext(), "Please finish your category selections.", Toast.LENGTH_SHORT).show();

            }
        });

        return rootView;
    }


    /**
     * Worked case: max 3 gives the select string, then 3, then the plural categories string, while
     * max 1 uses the singular category string.
     */
    @Override
    public void onDoneWithCategory(int max) {

        // lets the user know to make N number of category selections.
        String prompt = getString(R.string.select) + " " + max + " " + (max > 1 ? getString(R.string.categories) : getString(R.string.category));
        ((TextView)rootView.findViewById(R.id.reward_category_prompt)).setText(prompt);
        // Shows the completed-options view once a category is chosen; nothing in this class hides
        // it again.
        rootView.findViewById(R.id.reward_category_completed_options).setVisibility(View.VISIBLE);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Attach and detach pair with onStart and onStop, so the presenter holds this view only
        // while the dialog is started.
        presenter.attach(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detach();
    }

    /**
     * Called through the presenter after a successful save; the target fragment is cast to
     * CustCardDetailsFrag, so whoever shows this dialog must set that fragment as its target
     * first.
     */
    public void onChangesReported(List<Option> changedRewardCategoryOptions) {
        //passes the changes on to the fragment's target.
        ((CustCardDetailsFrag)getTargetFragment()).onRewardCategoryChanged(changedRewardCategoryOptions);
        dismiss();
    }

    /**
     * Contract for receiving the selected options after they are saved.
     */
    public interface RewardCategoryCallback {
        void onRewardCategoryChanged(List<Option> selectedRewardCategoryOptions);
    }
}
