package by.solledex.core.wallet.banks.connect;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;

import by.solledex.core.R;
import by.solledex.core.wallet.banks.add.logins.BankLoginKey;

import java.util.List;

/**
 * One input field per bank login key, in list order, with the key's name as hint; masked keys get
 * a password field. Whatever is typed is set on the key object itself.
 */
public class BankLoginKeyAdapter extends RecyclerView.Adapter<BankLoginKeyAdapter.VHItem> {

    private final List<BankLoginKey> keys;

    public BankLoginKeyAdapter(List<BankLoginKey> keys) {
        this.keys = keys;
    }

    @Override
    public VHItem onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout's root must be the EditText itself, or this cast fails.
        EditText field = (EditText) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_bank_login_key, parent, false);
        return new VHItem(field);
    }

    @Override
    public void onBindViewHolder(VHItem holder, int position) {
        BankLoginKey key = keys.get(position);
        // The old key is let go first, so filling in this key's text does not change it.
        holder.key = null;
        holder.field.setHint(key.getName());
        // Set on every bind, because a recycled field may have shown a masked key before.
        holder.field.setInputType(key.isMasked()
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT);
        // setText fires afterTextChanged; with key cleared above, nothing is written back.
        holder.field.setText(key.getValue());
        // Attached only after the text is filled in, so from here on typing goes into this key.
        holder.key = key;
    }

    @Override
    public int getItemCount() {
        return keys.size();
    }

    static class VHItem extends RecyclerView.ViewHolder implements TextWatcher {
        final EditText field;
        BankLoginKey key;

        VHItem(EditText field) {
            super(field);
            this.field = field;
            // Added once per holder, not per bind, so recycled fields never stack watchers.
            field.addTextChangedListener(this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (key != null) {
                key.setValue(s.toString());
            }
        }
    }
}
