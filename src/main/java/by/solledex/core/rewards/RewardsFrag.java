/*
 * Lists reward summaries for the user's linked cards: setContentView builds the adapter, model and
 * presenter, onStart attaches the presenter, empties the list and asks for fresh data, and onStop
 * detaches it. The presenter calls back into this fragment through the RewardsCallback methods to
 * add each card's summary or show the no-linked-cards layout.
 */
package by.solledex.core.rewards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import by.solledex.core.ListFrag;
import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.datastore.WallabyApi;

public class RewardsFrag extends ListFrag implements RewardsModel.RewardsCallback {
    private RewardsAdapter adapter;
    private RewardsPresenter presenter;

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setContentView(inflater, container, savedInstanceState);
        allowToolbarUpdates(true);
        setNavigationMode(NavigationMode.BACK);
        setSimpleEmptyText(getString(R.string.something_went_wrong));
        setTitle(getString(R.string.rewards));
        adapter = new RewardsAdapter();
        recyclerView.setAdapter(adapter);

        RewardsModel model = new RewardsModel(WallabyApi.getApi());
        presenter = new RewardsPresenter(model);
    }

    @Override
    public void onStart() {

        super.onStart();
        // The adapter only appends, so without clearing each restart would list every card twice;
        // attach comes before fetchRewards because the fetch uses the presenter's view at once.
        presenter.attach(this);
        ((RewardsAdapter) recyclerView.getAdapter()).clear();
        presenter.fetchRewards(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detach();
    }

    @Override
    public void onNoLinkedCardsAvailable() {
        setSimpleEmptyView(R.layout.frag_rewards_widget_empty);
    }

    @Override
    public void onCardRewardDetailsFetched(CardRewardDetail cardRewardsDetails) {
        adapter.addCardRewardDetails(cardRewardsDetails);
    }
}
