/*
 * Shows bank logins in a RecyclerView, one row per login with its image, its name and an empty
 * subtitle. A tap on a row is passed back to the owning BankLoginsFrag through onBankLoginClick.
 */
package by.solledex.core.wallet.banks.add.logins;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.solledex.core.BaseApp;
import by.solledex.core.R;

import com.squareup.picasso.Picasso;

import java.util.List;

public class BankLoginsAdapter extends RecyclerView.Adapter<BankLoginsAdapter.VHItem> {

    private List<BankLogin> bankLogins;
    private BankLoginsFrag bankLoginsFrag;

    public BankLoginsAdapter(List<BankLogin> bankLogins, BankLoginsFrag bankLoginsFrag) {
        this.bankLogins = bankLogins;
        this.bankLoginsFrag = bankLoginsFrag;
    }

    @Override
    public VHItem onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.list_item_bank_login, parent, false);
        return new VHItem(itemView);
    }

    @Override
    public void onBindViewHolder(VHItem holder, int position) {
        final BankLogin bankLogin = bankLogins.get(position);

        // Picasso loads the image in the background from the login's URL into the row's ImageView,
        // using the application context.
        Picasso.with(BaseApp.getInstance()).load(bankLogin.getImageUrl()).into(holder.image);
        holder.title.setText(bankLogin.getName());
        // The subtitle is always cleared; logins have no secondary text in this list.
        holder.subtitle.setText(null);
        // The listener is replaced on every bind, so a recycled row reports the login now at its
        // position, held in the final local.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bankLoginsFrag.onBankLoginClick(bankLogin);
            }
        });
    }

    @Override
    public int getItemCount() {
        return bankLogins.size();
    }

    static class VHItem extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title;
        TextView subtitle;

        public VHItem(View itemView) {
            super(itemView);

            // Views are looked up once per holder and reused on every later bind.
            image = (ImageView) itemView.findViewById(R.id.bank_login_item_image);
            title = (TextView) itemView.findViewById(R.id.bank_login_item_title);
            subtitle = (TextView) itemView.findViewById(R.id.bank_login_item_subtitle);
        }
    }
}
