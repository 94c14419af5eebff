/*
 * Shows a flat, mixed list where each CustomerBank header row is followed by the
 * CustomerBankAccount rows that belong to it. The row kind comes from each item's runtime class,
 * and an account row finds its bank by scanning backwards to the nearest header. That bank's
 * status decides each row's texts, its image placeholder, whether the row is clickable and which
 * action button appears. Clicks are passed to the owning WalletBanksFrag, and setData replaces the
 * whole list at once.
 */
package by.solledex.core.wallet.banks;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import by.solledex.core.BaseApp;
import by.solledex.core.R;
import by.solledex.core.other.UtilsUi;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class WalletBanksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private WalletBanksFrag walletBanksFrag;
    /**
     * Order matters here: every account must come after its own bank, because getCustomerBank
     * walks backwards from the account to find it.
     */
    private List<Object> data = new ArrayList<>();

    private static final int BANK_VIEW_TYPE = 1;
    private static final int ACCOUNT_VIEW_TYPE = 2;

    public WalletBanksAdapter(WalletBanksFrag walletBanksFrag) {
        this.walletBanksFrag = walletBanksFrag;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any view type other than BANK_VIEW_TYPE gets the account layout and holder.
        return viewType == BANK_VIEW_TYPE
                ? new VHBank(inflater.inflate(R.layout.list_item_wallet_bank, parent, false))
                : new VHAccount(inflater.inflate(R.layout.list_item_wallet_account, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast is safe only because getItemViewType picks the type from the same data item, so
        // holder kind and item class always match.
        if (holder.getItemViewType() == BANK_VIEW_TYPE) {
            bindBankItem((VHBank) holder, (CustomerBank) data.get(position));
        } else {
            bindAccountItem((VHAccount) holder, (CustomerBankAccount) data.get(position));
        }
    }

    private void bindBankItem(VHBank holder, final CustomerBank customerBank) {
        Context context = holder.itemView.getContext();
        holder.title.setText(customerBank.getBank().getName());

        // Statuses not listed below leave this null, and setText(null) then clears any text left
        // over from a recycled row.
        String subtitle = null;
        switch (customerBank.getStatus()) {
            case CustomerBank.LINKING:
            case CustomerBank.REFRESHING:
                subtitle = context.getString(R.string.bank_linking);
                break;
            case CustomerBank.INVALID:
                subtitle = context.getString(R.string.invalid_credentials);
                break;
            case CustomerBank.LINKED:
                String age = UtilsUi.getTimeAgo(customerBank.getUpdateTime());
                subtitle = context.getString(R.string.last_updated, age);
                break;
            case CustomerBank.CHALLENGED:
            case CustomerBank.UPDATE_CHALLENGED:
                subtitle = context.getString(R.string.bank_verification_required);
                break;
            case CustomerBank.FIX_NOW:
                subtitle = context.getString(R.string.bank_account_attention);
                break;
        }

        holder.subtitle.setText(subtitle);

        configureClickListener(customerBank, holder);

        // The missing_bank drawable is shown while the logo loads.
        Picasso.with(BaseApp.getInstance()).load(customerBank.getBank().getImageUrl())
                .placeholder(R.drawable.missing_bank)
                .into(holder.image);

        // This runs after the status text is set, so an unsupported bank overrides both title and
        // subtitle. The else branch restores the normal colour, because a recycled holder may
        // still carry the highlight colour.
        if (customerBank.isUnsupported()) {
            holder.title.setText(R.string.bank_currently_unsupported);
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.app_color));
            holder.subtitle.setText(R.string.bank_no_longer_signed_in);
        } else {
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.brownish_grey));
        }
    }

    private void bindAccountItem(VHAccount holder, final CustomerBankAccount account) {
        Context context = holder.itemView.getContext();

        // Every status test below uses the owning bank's status, not anything stored on the
        // account itself.
        final CustomerBank customerBank = getCustomerBank(account);

        // For example, an INVALID bank shows fix_your_account instead of the account name. FIX_NOW
        // is not listed, so it keeps the account name as the title.
        String title;
        switch (customerBank.getStatus()) {
            case CustomerBank.INVALID: title = context.getString(R.string.fix_your_account); break;
            case CustomerBank.CHALLENGED:
            case CustomerBank.UPDATE_CHALLENGED:
                title = context.getString(R.string.bank_answer_verification); break;
            default: title = account.getName();
        }
        holder.title.setText(title);

        String subtitle;

        switch (customerBank.getStatus()) {
            case CustomerBank.INVALID:
            case CustomerBank.CHALLENGED:
            case CustomerBank.UPDATE_CHALLENGED:
                subtitle = context.getString(R.string.signed_in_as, customerBank.getUsername());
                break;
            default:
                subtitle = account.getSuffix();
        }

        holder.subtitle.setText(subtitle);
        holder.amount.setText(UtilsUi.currencyFormat.format(account.getCurrentBalance()));
        configureClickListener(customerBank, holder);

        // An INVALID bank gets a transparent placeholder, so no card image shows while loading;
        // all other statuses use missing_card.
        Drawable placeholder;
        if (customerBank.getStatus() == CustomerBank.INVALID) {
            placeholder = new ColorDrawable(Color.TRANSPARENT);
        } else {
            placeholder = ContextCompat.getDrawable(context, R.drawable.missing_card);
        }

        Picasso.with(BaseApp.getInstance()).load(account.getImageUrl())
                .placeholder(placeholder)
                .into(holder.image);

        // Every row first resets the amount, action button and action text, along with its
        // listener. A recycled holder could otherwise keep the previous row's buttons, and the
        // switch below turns back on only what applies.
        holder.amount.setVisibility(View.VISIBLE);

        holder.actionText.setVisibility(View.GONE);
        holder.actionText.setOnClickListener(null);
        holder.action.setVisibility(View.GONE);

        // Trace for a LINKED bank with an account that is not ignored and has a null card id: the
        // amount is hidden, a green link_now button appears, and the ignore text is shown. If that
        // account had a card id, only the amount would show, with no action.
        switch (customerBank.getStatus()) {
            case CustomerBank.INVALID:
            case CustomerBank.FIX_NOW:
                holder.amount.setVisibility(View.GONE);
                configureActionButton(holder.action, R.color.vivid_red, R.string.fix_now,  new View.OnClickListener() {
                    public void onClick(View v) {
                        walletBanksFrag.onFixNowClick(customerBank);
                    }
                });

                break;
            case CustomerBank.CHALLENGED:
            case CustomerBank.UPDATE_CHALLENGED:
                holder.amount.setVisibility(View.GONE);
                configureActionButton(holder.action, R.color.vivid_red, R.string.verify, new View.OnClickListener() {
                    public void onClick(View v) {
                        walletBanksFrag.onChallengeClick(customerBank);
                    }
                });

                break;
            default:
                // The ignored state is checked before the card id. An ignored account shows a grey
                // activate button that uses the same onLinkNowClick path as link_now.
                if (account.isIgnored()) {
                    holder.amount.setVisibility(View.GONE);
                    configureActionButton(holder.action, R.color.grey, R.string.activate, new View.OnClickListener() {
                        public void onClick(View v) {
                            walletBanksFrag.onLinkNowClick(customerBank, account);
                        }
                    });
                } else if (account.getCardId() == null) {
                    holder.amount.setVisibility(View.GONE);
                    configureActionButton(holder.action, R.color.fresh_green, R.string.link_now,
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    walletBanksFrag.onLinkNowClick(customerBank, account);
                                }
                            });

                    TextView actionText = holder.actionText;
                    actionText.setVisibility(View.VISIBLE);
                    actionText.setText(R.string.bank_ignore_account);
                    actionText.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            walletBanksFrag.onIgnoreClick(customerBank, account);
                        }
                    });
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a CustomerBank is treated as an account row.
        return data.get(position) instanceof CustomerBank ? BANK_VIEW_TYPE : ACCOUNT_VIEW_TYPE;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * The adapter keeps the given list itself rather than a copy, and rebinds every row.
     */
    public void setData(List<Object> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Finds the owning bank by starting at the account's index and stepping back to the first
     * CustomerBank. For example, with [BankA, a1, a2, BankB, a3], a3 at index 4 checks indexes 4
     * then 3 and returns BankB. If indexOf finds no match it returns -1, so the loop never runs
     * and null is returned.
     */
    private CustomerBank getCustomerBank(CustomerBankAccount account) {
        CustomerBank rv = null;

        for (int i = data.indexOf(account); i >= 0; i--) {
            Object object = data.get(i);
            if (object instanceof CustomerBank) {
                rv = (CustomerBank) object;
                break;
            }
        }

        return rv;
    }

    /**
     * Used for both row kinds. Banks in LINKING or REFRESHING lose their row click; every other
     * status opens the bank through onBankClick.
     */
    private void configureClickListener(final CustomerBank customerBank, RecyclerView.ViewHolder holder) {
        switch (customerBank.getStatus()) {
            case CustomerBank.LINKING:
            case CustomerBank.REFRESHING:
                // bank is linking, no need to allow user navigation
                holder.itemView.setOnClickListener(null);
                break;
            default:
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        walletBanksFrag.onBankClick(customerBank);
                    }
                });
                break;
        }
    }

    /**
     * Visibility, colour, text and listener are all set on each call, so a recycled button never
     * keeps an earlier row's look or action.
     */
    private void configureActionButton(Button button, @ColorRes int colorRes,
                                       @StringRes int stringRes, View.OnClickListener onClickListener) {
        button.setVisibility(View.VISIBLE);
        button.setBackgroundColor(ContextCompat.getColor(button.getContext(), colorRes));
        button.setText(stringRes);
        button.setOnClickListener(onClickListener);
    }

    /**
     * Holds the account row's child views, looked up once when the holder is created.
     */
    static class VHAccount extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView subtitle;
        TextView amount;
        Button action;
        TextView actionText;

        public VHAccount(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.wallet_account_image);
            title = (TextView) itemView.findViewById(R.id.wallet_account_title);
            subtitle = (TextView) itemView.findViewById(R.id.wallet_account_subtitle);
            amount = (TextView) itemView.findViewById(R.id.wallet_account_amount);
            action = (Button) itemView.findViewById(R.id.wallet_account_action);
            actionText = (TextView) itemView.findViewById(R.id.wallet_account_action_text);
        }
    }

    /**
     * Holds the bank header's child views, looked up once when the holder is created.
     */
    static class VHBank extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView subtitle;

        public VHBank(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.wallet_bank_image);
            title = (TextView) itemView.findViewById(R.id.wallet_bank_title);
            subtitle = (TextView) itemView.findViewById(R.id.wallet_bank_subtitle);
        }
    }
}
