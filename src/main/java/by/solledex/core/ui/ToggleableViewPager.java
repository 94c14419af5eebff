/*
 * While paging is off, both touch hooks return false, so the pager neither takes touches away from
 * its pages nor drags them.
 */
package by.solledex.core.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off. Pages can still be changed from code.
 */
public class ToggleableViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public ToggleableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When paging is off, the && stops before super runs, so the pager's own drag handling
        // never sees these events.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }
}
