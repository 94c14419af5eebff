/*
 * A centred view that shows a given message in small grey text, built in code from a context and
 * the message string.
 */
package by.solledex.core.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import by.solledex.core.R;

public class EmptyCopyTextView extends TextView {

    public EmptyCopyTextView(Context context, String copy) {
        super(context);

        setText(copy);
        // The size is in scaled pixels, so 13 follows the user's font-size setting.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        setTextColor(ContextCompat.getColor(context, R.color.black_54));
        setGravity(Gravity.CENTER);
    }
}
