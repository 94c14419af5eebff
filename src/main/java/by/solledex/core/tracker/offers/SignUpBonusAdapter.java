/*
 * Lists sign-up bonuses as plain text rows, each showing its offer's extended description, and
 * reports taps back to BonusOffersFrag.onSignUpBonusClick.
 */
package by.solledex.core.tracker.offers;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.solledex.core.R;
import by.solledex.core.tracker.Bonus;

import java.util.List;

public class SignUpBonusAdapter extends RecyclerView.Adapter<SignUpBonusAdapter.VHItem> {

  private List<Bonus> bonuses;
  private BonusOffersFrag bonusOffersFrag;

  public SignUpBonusAdapter(List<Bonus> bonuses, BonusOffersFrag bonusOffersFrag) {
    this.bonuses = bonuses;
    this.bonusOffersFrag = bonusOffersFrag;
  }

  @Override public VHItem onCreateViewHolder(ViewGroup parent, int viewType) {
    Context context = parent.getContext();
    // Each row is a bare TextView built in code at 16sp in the black_87 colour, which is why
    // onBindViewHolder can cast itemView straight to TextView.
    TextView textView = new TextView(context);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    textView.setTextColor(ContextCompat.getColor(context, R.color.black_87));
    return new VHItem(textView);
  }

  @Override public void onBindViewHolder(final VHItem holder, int position) {
    final Bonus bonus = bonuses.get(position);
    ((TextView) holder.itemView).setText(bonus.getBonusOffer().getExtendedDescription());
    // A new listener is set on every bind, so a recycled row opens the bonus it now shows rather
    // than the one it showed before.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        bonusOffersFrag.onSignUpBonusClick(bonus);
      }
    });
  }

  @Override public int getItemCount() {
    return bonuses.size();
  }

  static class VHItem extends RecyclerView.ViewHolder {
    public VHItem(View itemView) {
      super(itemView);
    }
  }
}
