/*
 * Inflates a row with an icon, a title and a message into this LinearLayout and fills them from
 * the icon, title and message XML attributes of the WalletBankFeatureView styleable.
 */
package by.solledex.core.wallet.banks;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import by.solledex.core.R;

public class WalletBankFeatureView extends LinearLayout {
    public WalletBankFeatureView(Context context) {
        // Delegates with null attributes, so a view created in code keeps the layout's default
        // icon and texts.
        this(context, null);
    }

    public WalletBankFeatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        isInEditMode();
        inflate(getContext(), R.layout.view_wallet_bank_feature, this);

        ImageView icon = (ImageView) findViewById(R.id.wallet_bank_feature_icon);
        TextView title = (TextView) findViewById(R.id.wallet_bank_feature_title);
        TextView message = (TextView) findViewById(R.id.wallet_bank_feature_message);

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.WalletBankFeatureView);
            // Iterates only over the attributes actually set in XML; any that are left out keep
            // the inflated layout's defaults.
            for (int i = 0; i < a.getIndexCount(); ++i) {
                int attr = a.getIndex(i);

                if (attr == R.styleable.WalletBankFeatureView_icon) {
                    // Falls back to menu_spend_monitor if the icon attribute is not a resource
                    // reference.
                    int iconId = a.getResourceId(attr, R.drawable.menu_spend_monitor);
                    icon.setImageDrawable(ContextCompat.getDrawable(getContext(), iconId));
                } else if (attr == R.styleable.WalletBankFeatureView_title) {
                    title.setText(a.getString(attr));
                } else if (attr == R.styleable.WalletBankFeatureView_message) {
                    message.setText(a.getString(attr));
                }
            }
            // The TypedArray must be recycled once all values are read.
            a.recycle();
        }
    }
}
