package by.solledex.core.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * A NumberPicker that starts as a single digit picker, 0 to 9, so it can be declared in a layout
 * without a range. Callers can set another range in code.
 */
public class WallabyNumberPicker extends NumberPicker {

    public WallabyNumberPicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The minimum is set first; the range stays 0 to 9 until a caller changes it.
        setMinValue(0);
        setMaxValue(9);
    }
}
