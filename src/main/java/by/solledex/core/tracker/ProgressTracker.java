/*
 * Draws a horizontal bar: a coloured TextView whose layout weight is the progress value, followed
 * by a Space that takes the rest, inside a LinearLayout with a weight sum of 1. Each setter
 * changes the fill's text, colour or weight and then forces a redraw and a relayout.
 */
package by.solledex.core.tracker;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import by.solledex.core.R;

public class ProgressTracker extends LinearLayout {
    private TextView fill;

    public ProgressTracker(Context context, AttributeSet attrs) {
        super(context, attrs);

        // With a weight sum of 1 the fill gets its progress share of the free width, so a progress
        // of 0.25 gives it a quarter.
        setWeightSum(1);
        setBackgroundColor(ContextCompat.getColor(context, R.color.grey_background));
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        fill = new TextView(context);
        // Starts at weight 0, so the fill stays empty until setProgress is called.
        fill.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int eightDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, dm);
        fill.setPadding(eightDP, 0, eightDP, 0);
        fill.setGravity(Gravity.END);
        fill.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        fill.setTextColor(ContextCompat.getColor(context, R.color.white_alpha));
        fill.setLines(1);
        // One line only, cut with an ellipsis when the label is wider than the fill.
        fill.setEllipsize(TextUtils.TruncateAt.END);
        fill.setBackgroundColor(ContextCompat.getColor(context, R.color.fresh_green));
        addView(fill);

        Space space = new Space(context);
        space.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView(space);
    }

    public void setProgressText(String text) {
        fill.setText(text);
        refresh();
    }
    public void setProgressColor(@ColorInt int color) {
        fill.setBackgroundColor(color);
        refresh();
    }

    public void setProgress(@FloatRange(from = 0, to = 1) float progress) {
        fill.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, progress));
        refresh();
    }

    /**
     * Both calls are needed: invalidate redraws a new text or colour, and requestLayout
     * re-measures after a new weight.
     */
    private void refresh() {
        invalidate();
        requestLayout();
    }
}
