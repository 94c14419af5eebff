/*
 * Draws the add-bank list from a mixed list of BankCategory headers and Bank entries, followed by
 * one extra "search all banks" row that is not in the data. getItemViewType marks category entries
 * as headers, and both banks and the extra row as items. onBindViewHolder tells the extra row
 * apart by its position. Taps on banks go to PopularBanksFrag.onBankClick, and a tap on the extra
 * row opens the search view.
 */
package by.solledex.core.wallet.banks.add.popular;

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

import java.util.List;

public class PopularBanksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids: only HEADER_TYPE gets the header layout; every other type gets the bank row
     * layout.
     */
    private static final int ITEM_TYPE = 0;
    private static final int HEADER_TYPE = 1;

    /**
     * Any entry that is not a Bank is treated as a header and cast to
     * PopularBanksModel.BankCategory.
     */
    private List<Object> bankData;
    private PopularBanksFrag popularBanksFrag;

    public PopularBanksAdapter(List<Object> bankData, PopularBanksFrag popularBanksFrag) {
        this.bankData = bankData;
        this.popularBanksFrag = popularBanksFrag;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        RecyclerView.ViewHolder holder;

        if (viewType == ITEM_TYPE) {
            View itemView = inflater.inflate(R.layout.list_item_bank, parent, false);
            holder = new VHItem(itemView);
        } else {
            View itemView = inflater.inflate(R.layout.list_header_bank, parent, false);
            holder = new VHHeader(itemView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == HEADER_TYPE) {
            // The header view's root is cast to TextView, so list_header_bank must have a TextView
            // as its root.
            bindHeader((TextView) holder.itemView, (PopularBanksModel.BankCategory) bankData.get(position));
        } else {

            // A position equal to bankData.size() is the extra row. With [USER_BANK, bankA,
            // POPULAR_BANK, bankB], positions 0 to 3 come from the list and position 4 is the
            // search row.
            if (position == bankData.size()) {
                bindFooter((VHItem) holder);
            } else {
                bindItem((VHItem) holder, (Bank) bankData.get(position));
            }

        }
    }

    private void bindHeader(TextView headerText, PopularBanksModel.BankCategory bankCategory) {
        int resId;
        // Any category other than USER_BANK gets the popular banks title.
        if (bankCategory == PopularBanksModel.BankCategory.USER_BANK) {
            resId = R.string.your_banks;
        } else {
            resId = R.string.popular_banks;
        }

        headerText.setText(resId);
    }

    private void bindFooter(VHItem holder) {
        Context context = holder.itemView.getContext();
        // The footer reuses the bank row holder, so all three views and the listener are set here,
        // with a local icon instead of a loaded image.
        holder.image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.search_all));
        holder.title.setText(R.string.dont_see_bank);
        holder.subtitle.setText(R.string.search_all_banks);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popularBanksFrag.triggerSearchView();
            }
        });
    }

    private void bindItem(VHItem holder, final Bank bank) {
        Picasso.with(BaseApp.getInstance()).load(bank.getImageUrl()).into(holder.image);
        holder.title.setText(bank.getName());
        holder.subtitle.setText(null);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popularBanksFrag.onBankClick(bank);
            }
        });
    }

    @Override
    public int getItemCount() {
        return bankData.size() + 1; // Including the "Search All Banks" item
    }

    @Override
    public int getItemViewType(int position) {
        // The size check comes first, so bankData.get is never called with the footer's
        // out-of-range position.
        return (position != bankData.size()) && !(bankData.get(position) instanceof Bank) ? HEADER_TYPE : ITEM_TYPE;
    }

    static class VHItem extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title;
        TextView subtitle;

        public VHItem(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.bank_item_image);
            title = (TextView) itemView.findViewById(R.id.bank_item_title);
            subtitle = (TextView) itemView.findViewById(R.id.bank_item_subtitle);
        }
    }

    static class VHHeader extends RecyclerView.ViewHolder {

        public VHHeader(View itemView) {
            super(itemView);
        }
    }
}
