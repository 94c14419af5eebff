/*
 * Base screen that shows the ranked cards for one subject, which a subclass supplies through
 * getDetailObject. setScrollableContentView inflates the layout and builds the model chain and
 * presenter; onStart attaches the presenter and requests details. The presenter answers by calling
 * configureRecipeButton, setRankedCards and configureMenu, in that order. A view pager flips
 * through the cards, and selecting a page fills in that card's reward text and foreign fee.
 * Choosing a recipe in the dialog goes back to the presenter, which saves it and loads the details
 * again.
 */
package by.solledex.core.bestcard.details;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import by.solledex.core.BaseApp;
import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.ScrollableBaseFrag;
import by.solledex.core.bestcard.nearby.RankedCard;
import by.solledex.core.bestcard.nearby.RankedCardModel;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.other.UtilsUi;
import by.solledex.core.recipes.Recipe;
import by.solledex.core.recipes.RecipeDialogFactory;
import by.solledex.core.recipes.RecipeModel;
import by.solledex.core.reporting.LocalyticsReporting;
import by.solledex.core.reporting.ScreenReporter;
import by.solledex.core.searchnetworks.CardNetworksModel;
import by.solledex.core.ui.ImageResolver;
import by.solledex.core.ui.ToggleableViewPager;
import by.solledex.core.wallet.WalletFrag;
import by.solledex.core.wallet.banks.CustomerBankModel;

import com.squareup.picasso.Picasso;

import java.util.List;

public abstract class BestCardDetailsFrag extends ScrollableBaseFrag implements ViewPager.OnPageChangeListener, RecipeDialogFactory.OnRecipeSelectListener {

    private static final int LOCATION_ACCEPT_YES = 0;
    private static final int LOCATION_ACCEPT_NO = 1;
    private static final int LOCATION_ACCEPT_CASH_ONLY = 2;

    /**
     * Created in setScrollableContentView, so that method must run before onStart uses it.
     */
    private BestCardDetailsPresenter presenter;

    private ImageView headerImage;
    private View headerScrim;
    private TextView title;
    private TextView subtitle;
    private Button recipeType;
    private ImageView categoryIndicator;
    private TextView rewardDescription;
    private TextView foreignTransactionFee;
    private ToggleableViewPager viewPager;
    private ViewGroup rankedCardRegion;
    private ViewGroup noCardsRegion;

    private int locationAcceptOption;
    private View doesLocationAccept;
    private ImageView networkImage;

    /**
     * Null until the presenter first calls setRankedCards; onPageSelected checks for that.
     */
    private List<RankedCard> rankedCards;

    /**
     * Rebuilt by each configureRecipeButton call, so it always reflects the latest recipe and bank
     * state.
     */
    private AlertDialog recipeDialog;
    private Recipe selectedRecipe;

    /**
     * Subclasses that override this must call super, because it inflates every view used here and
     * creates the presenter.
     */
    @CallSuper
    @Override
    public void setScrollableContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_best_card_detail, parent);

        headerImage = (ImageView) rootView.findViewById(R.id.detail_header_image);
        headerScrim = rootView.findViewById(R.id.detail_header_scrim);
        title = (TextView) rootView.findViewById(R.id.detail_title);
        subtitle = (TextView) rootView.findViewById(R.id.detail_subtitle);
        recipeType = (Button) rootView.findViewById(R.id.detail_recipe_type);
        categoryIndicator = (ImageView) rootView.findViewById(R.id.detail_category_indicator);
        rewardDescription = (TextView) rootView.findViewById(R.id.detail_reward_description);
        foreignTransactionFee = (TextView) rootView.findViewById(R.id.detail_foreign_transaction_fee);
        viewPager = (ToggleableViewPager) rootView.findViewById(R.id.detail_view_pager);
        // Leaves a 16 dp gap between card pages.
        viewPager.setPageMargin(UtilsUi.getDipValue(16));
        viewPager.addOnPageChangeListener(this);
        rankedCardRegion = (ViewGroup) rootView.findViewById(R.id.detail_ranked_card_region);
        noCardsRegion = (ViewGroup) rootView.findViewById(R.id.detail_no_cards_region);
        rootView.findViewById(R.id.detail_add_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalyticsReporting.reportWallet("best_card_details", "cards");
                getNavigator().navigateTo(WalletFrag.create(WalletFrag.CARDS));
            }
        });

        setNavigationMode(NavigationMode.BACK);

        // Every model gets the same API instance; the networks model feeds the ranked-card model,
        // the bank model feeds the recipe model, and both results feed the details model.
        CardNetworksModel cardNetworksModel = new CardNetworksModel(WallabyApi.getApi());
        RankedCardModel rankedCardModel = new RankedCardModel(WallabyApi.getApi(), cardNetworksModel);
        CustomerBankModel customerBankModel = new CustomerBankModel(WallabyApi.getApi());
        RecipeModel recipeModel = new RecipeModel(WallabyApi.getApi(), customerBankModel);
        BestCardDetailsModel model = new BestCardDetailsModel(recipeModel, rankedCardModel);
        presenter = new BestCardDetailsPresenter(model);
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.attach(this);
        // Runs on every start, so returning to the screen fetches fresh details.
        presenter.getDetails(getDetailObject());
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detach();
    }

    /**
     * Must return a NearbyVenue, Merchant or Category; for any other type BestCardDetailsModel
     * throws UnsupportedOperationException.
     */
    public abstract Object getDetailObject();

    /**
     * Overrides may add their own handling but must keep this screen report.
     */
    @CallSuper
    public void reportRecommendationProblem() {
        ScreenReporter.reportScreen("Best_Card_Report_Recommendation");
    }

    /**
     * The presenter calls this after each load, so the menu is set again on every refresh.
     */
    public void configureMenu() {
        setMenu(R.menu.detail);
        setMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                reportRecommendationProblem();
                return true;
            }
        });
    }

    /**
     * The placeholder shows while Picasso loads the image; INVISIBLE hides the scrim but keeps its
     * space in the layout.
     */
    public void setHeaderImage(String imageUrl, boolean showBackgroundOverlay) {
        Picasso.with(BaseApp.getInstance())
                .load(imageUrl)
                .placeholder(R.drawable.category_background)
                .into(headerImage);
        headerScrim.setVisibility(showBackgroundOverlay ? View.VISIBLE : View.INVISIBLE);
    }

    public void setHeaderTitle(String titleText) {
        this.title.setText(titleText);
    }

    public void setHeaderSubtitle(String subtitleText) {
        subtitle.setText(subtitleText);
        // A null or empty subtitle is hidden and takes no space.
        subtitle.setVisibility(subtitleText == null || subtitleText.isEmpty() ?
                View.GONE : View.VISIBLE);
    }

    public void setCategoryIndicator(String iconUrl) {
        Picasso.with(BaseApp.getInstance())
                .load(iconUrl)
                .into(categoryIndicator);
    }

    /**
     * getTitle is a string resource id, as getString below shows. The dialog calls back
     * onRecipeSelect when the user picks a recipe.
     */
    public void configureRecipeButton(Recipe recipe, boolean hasConnectedBanks) {
        selectedRecipe = recipe;
        recipeType.setText(recipe.getTitle());
        recipeDialog = RecipeDialogFactory.createDialog(getActivity(), recipe, hasConnectedBanks, this);
    }

    @Override
    public void onRecipeSelect(Recipe selectedRecipe) {
        // Passes the current subject again so the presenter can reload details after saving the
        // recipe.
        presenter.setSelectedRecipe(selectedRecipe, getDetailObject());
    }

    /**
     * Requires configureRecipeButton to have run first; until then selectedRecipe is null.
     */
    public String getSelectedRecipeName() {
        return getString(selectedRecipe.getTitle());
    }

    public void setRankedCards(List<RankedCard> rankedCards) {
        this.rankedCards = rankedCards;
        // An empty list shows the no-cards region, which holds the add-card button.
        if (rankedCards.isEmpty()) {
            noCardsRegion.setVisibility(View.VISIBLE);
            rankedCardRegion.setVisibility(View.GONE);
        } else {
            rankedCardRegion.setVisibility(View.VISIBLE);
            noCardsRegion.setVisibility(View.GONE);
            // With one card, swiping is turned off; with two or more, it is on.
            viewPager.setPagingEnabled(rankedCards.size() > 1);
            viewPager.setAdapter(new RankedCardAdapter());
            // Fills the reward and fee text for the first card at once, instead of waiting for the
            // user to swipe.
            onPageSelected(0);
        }
    }

    public List<RankedCard> getRankedCards() {
        return rankedCards;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (rankedCards != null && !rankedCards.isEmpty()) {
            RankedCard rankedCard = rankedCards.get(position);

            rewardDescription.setText(rankedCard.getRewardDescription());
            // A null surcharge means no fee line; any non-null value is shown.
            boolean hasForeignTransactionFee =
                    rankedCard.getForeignTransactionSurcharge() != null;

            foreignTransactionFee.setText(rankedCard.getForeignTransactionSurcharge());
            foreignTransactionFee.setVisibility(hasForeignTransactionFee ?
                    View.VISIBLE : View.GONE);

            // recipeDialog already exists here, because the presenter calls configureRecipeButton
            // before setRankedCards.
            recipeType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRecipeTypeDialog();
                }
            });
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Requires configureRecipeButton to have built the dialog.
     */
    private void showRecipeTypeDialog() {
        recipeDialog.show();
    }

    private void showLocationAcceptDialog() {
        new AlertDialog.Builder(getActivity(), R.style.DialogTheme)
                .setSingleChoiceItems(R.array.does_location_accept_options, locationAcceptOption, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        locationAcceptOption = (which);
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Reads the outer rankedCards field directly, so page count and images follow whatever list
     * was set last.
     */
    private class RankedCardAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return rankedCards.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView cardImage = new ImageView(container.getContext());
            cardImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // FIT_XY stretches the card image to fill the page.
            cardImage.setScaleType(ImageView.ScaleType.FIT_XY);

            RankedCard rankedCard = rankedCards.get(position);
            ImageResolver.resolve(rankedCard.getImageUrl(), cardImage);
            // The ImageView itself is returned as the page key, which isViewFromObject matches by
            // identity.
            container.addView(cardImage);

            return cardImage;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }

        @Override
        public float getPageWidth(int position) {
            // Each page takes 95% of the pager width, so the edge of the next card stays visible.
            return 0.95f;
        }
    }
}
