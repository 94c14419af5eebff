/*
 * Shows bank search results in a RecyclerView with one extra row after the banks. The item count
 * is banks.size() + 1, and the row at index banks.size() is bound as a "bank not listed" footer.
 * Both kinds of row share one layout and the VHItem holder, so a single view type is used and rows
 * are told apart only by position. Clicks go back to the owning BankSearchFrag: a bank row calls
 * onBankClick with its Bank, and the footer calls reportMissingBank.
 */
package by.solledex.core.wallet.banks.add.search;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.solledex.core.BaseApp;
import by.solledex.core.R;
import by.solledex.core.wallet.banks.Bank;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class BankSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty, so until setBanks is called the adapter shows just the footer row (count 0 + 1
     * = 1).
     */
    private List<Bank> banks = new ArrayList<>();

    private BankSearchFrag bankSearchFrag;

    public BankSearchAdapter(BankSearchFrag bankSearchFrag) {
        this.bankSearchFrag = bankSearchFrag;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.list_item_bank_login, parent, false);
        return new VHItem(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // For example, with 3 banks, positions 0 to 2 are banks and position 3 is the footer.
        if (position == banks.size()) {
            bindFooter((VHItem) holder);
        } else {
            bindItem((VHItem) holder, banks.get(position));
        }
    }

    private void bindFooter(VHItem holder) {
        final Context context = holder.itemView.getContext();

        // Holders are recycled between bank and footer rows, so every view the bank row sets is
        // set here too, along with a new click listener.
        holder.image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.missing_bank));
        holder.title.setText(R.string.bank_not_listed_title);
        holder.subtitle.setText(R.string.bank_not_listed_subtitle);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bankSearchFrag.reportMissingBank();
            }
        });
    }

    private void bindItem(VHItem holder, final Bank bank) {
        // Picasso loads the bank's image from its URL with the app-wide context rather than the
        // row's context.
        Picasso.with(BaseApp.getInstance()).load(bank.getImageUrl()).into(holder.image);
        holder.title.setText(bank.getName());
        // The subtitle is cleared so that a holder last used for the footer does not keep the
        // footer subtitle.
        holder.subtitle.setText(null);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bankSearchFrag.onBankClick(bank);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the footer, so the count is never zero.
        return banks.size() + 1;
    }

    public void setBanks(List<Bank> banks) {
        // The list is stored as given, not copied, and then every row is rebound.
        this.banks = banks;
        notifyDataSetChanged();
    }

    /**
     * Looks up the image, title and subtitle views once when the holder is created, so binding
     * does not search the row's views again.
     */
    static class VHItem extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title;
        TextView subtitle;

        public VHItem(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.bank_login_item_image);
            title = (TextView) itemView.findViewById(R.id.bank_login_item_title);
            subtitle = (TextView) itemView.findViewById(R.id.bank_login_item_subtitle);
        }
    }
}
