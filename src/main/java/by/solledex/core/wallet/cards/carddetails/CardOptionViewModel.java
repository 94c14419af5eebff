/*
 * Defines the fixed set of option tiles shown on the card details screen. Each option carries a
 * label, an optional tooltip and an icon. The constants are built once, when the enum class is
 * first used, so BaseApp.getInstance() must already be set up by then. The strings and drawables
 * are looked up at that moment and then reused for the life of the process, so a later
 * configuration or locale change does not refresh them.
 */
package by.solledex.core.wallet.cards.carddetails;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import by.solledex.core.BaseApp;
import by.solledex.core.R;

public enum CardOptionViewModel {
    /**
     * The first four options pass null as the tooltip; the last four pass a second string resource
     * in that slot.
     */
    RewardType(BaseApp.getInstance().getString(R.string.reward_type),
            null,
            ContextCompat.getDrawable(BaseApp.getInstance().getApplicationContext(), R.drawable.details_reward_type)),
    RewardValue(BaseApp.getInstance().getString(R.string.reward_value),
            null,
            ContextCompat.getDrawable(BaseApp.getInstance().getApplicationContext(), R.drawable.details_change_reward_value)),
    RewardCategory(BaseApp.getInstance().getString(R.string.reward_category),
            null,
            ContextCompat.getDrawable(BaseApp.getInstance().getApplicationContext(), R.drawable.details_reward_category)),
    BonusOffers(BaseApp.getInstance().getString(R.string.bonus_offers),
            null,
            ContextCompat.getDrawable(BaseApp.getInstance().getApplicationContext(), R.drawable.details_bonus_offers)),
    MaxCreditUtilization(
            BaseApp.getInstance().getString(R.string.max_credit_utilization),
            BaseApp.getInstance().getString(R.string.connect_bank_for_utilization),
            ContextCompat.getDrawable(BaseApp.getInstance().getApplicationContext(), R.drawable.details_max_credit_utilization)),
    DontUseCard(BaseApp.getInstance().getString(R.string.dont_use_card),
            BaseApp.getInstance().getString(R.string.connect_bank_for_dont_use_card),
            ContextCompat.getDrawable(BaseApp.getInstance().getApplicationContext(), R.drawable.details_dont_use_card)),
    AnniversaryDate(BaseApp.getInstance().getString(R.string.anniversary_date),
            BaseApp.getInstance().getString(R.string.connect_bank_for_anniversary),
            ContextCompat.getDrawable(BaseApp.getInstance().getApplicationContext(), R.drawable.details_anniversary_date)),
    TransactionHistory(BaseApp.getInstance().getString(R.string.transaction_history),
            BaseApp.getInstance().getString(R.string.connect_bank_to_view_your_transactions),
            ContextCompat.getDrawable(BaseApp.getInstance().getApplicationContext(), R.drawable.details_transaction_history));

    private final int ordinalValue;
    String textLabel;
    /**
     * Null for RewardType, RewardValue, RewardCategory and BonusOffers, so any caller of
     * getToolTipText must handle null.
     */
    String toolTipText;
    Drawable icon;

    /**
     * Runs once for each of the eight constants during class initialization, so each one makes one
     * getString call for the label, one getDrawable call, and a second getString call when it has
     * a tooltip.
     */
    CardOptionViewModel(String textLabel, String toolTipText, Drawable icon) {
        this.textLabel = textLabel;
        this.toolTipText = toolTipText;
        this.icon = icon;
        this.ordinalValue = ordinal();
    }

    public String getTextLabel() {
        return textLabel;
    }

    /**
     * The same Drawable instance is returned on every call and shared by every tile that shows
     * this option.
     */
    public Drawable getIconDrawable() {
        return icon;
    }

    /**
     * Returns null for the four options built without a tooltip.
     */
    public String getToolTipText() {
        return toolTipText;
    }


}
