/*
 * Lists a customer bank's accounts. Each row shows a name, suffix and image plus one action button
 * whose label, colour and click target depend on the account's link state. Clicks are forwarded to
 * the owning BankDetailsFrag, which either opens card linking or unlinks through its presenter.
 */
package by.solledex.core.wallet.banks.details;

import android.content.Context;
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
import by.solledex.core.wallet.banks.CustomerBankAccount;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class BankDetailsAdapter extends RecyclerView.Adapter<BankDetailsAdapter.VHItem> {

    /**
     * Starts empty, so getItemCount is 0 until setAccounts runs. setAccounts stores the caller's
     * list itself rather than a copy, and the list must not be null.
     */
    private List<CustomerBankAccount> accounts = new ArrayList<>();
    private BankDetailsFrag bankDetailsFrag;

    public BankDetailsAdapter(BankDetailsFrag bankDetailsFrag) {
        this.bankDetailsFrag = bankDetailsFrag;
    }

    @Override
    public VHItem onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new VHItem(inflater.inflate(R.layout.list_item_bank_details, parent, false));
    }

    @Override
    public void onBindViewHolder(VHItem holder, int position) {
        Context context = holder.itemView.getContext();
        // The account is final so the click listeners below can capture it.
        final CustomerBankAccount account = accounts.get(position);

        holder.name.setText(account.getName());
        holder.suffix.setText(account.getSuffix());
        Picasso.with(BaseApp.getInstance()).load(account.getImageUrl())
                .placeholder(R.drawable.missing_card).into(holder.image);

        // Worked cases: not ignored with a card id shows a grey unlink button. Ignored with a card
        // id shows a green link button. No card id shows a green link button whatever the ignored
        // flag.
        if (!account.isIgnored() && account.getCardId() != null) {
            // This bank account is linked to a card and not ignored
            holder.action.setText(R.string.unlink_card);
            holder.action.setBackgroundColor(ContextCompat.getColor(context, R.color.grey));

            // Both branches set text, colour and listener. A recycled holder therefore never keeps
            // the previous row's action.
            holder.action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bankDetailsFrag.onUnlinkBankAccountClick(account);
                }
            });
        } else {
            // the bank account is ignored or has no linked card
            holder.action.setText(R.string.link_card);
            holder.action.setBackgroundColor(ContextCompat.getColor(context, R.color.fresh_green));

            holder.action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bankDetailsFrag.onLinkBankAccountClick(account);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    /**
     * notifyDataSetChanged rebinds every row from the new list.
     */
    public void setAccounts(List<CustomerBankAccount> accounts) {
        this.accounts = accounts;
        notifyDataSetChanged();
    }

    /**
     * Holds the four views looked up once per inflated row, so binding does no lookups.
     */
    static class VHItem extends RecyclerView.ViewHolder {

        ImageView image;
        TextView name;
        TextView suffix;
        Button action;

        public VHItem(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.bank_details_account_image);
            name = (TextView) itemView.findViewById(R.id.bank_details_account_name);
            suffix = (TextView) itemView.findViewById(R.id.bank_details_account_suffix);
            action = (Button) itemView.findViewById(R.id.bank_details_account_action);
        }
    }
}
