/*
 * Wraps a fragment's content in a NestedScrollView. It fills BaseFrag's content slot with a
 * scrolling layout and hands the scroll view to subclasses as the parent for their own views.
 */
package by.solledex.core;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ScrollableBaseFrag extends BaseFrag {

    @Override
    @CallSuper
    public final void setContentView(final LayoutInflater inflater, final ViewGroup parent,
                               @Nullable final Bundle savedInstanceState) {
        // With a non-null root, inflate attaches the layout and returns the parent itself, so the
        // scroll view is looked up inside parent.
        final View rootView = inflater.inflate(R.layout.frag_scrollable_base, parent);
        final NestedScrollView scrollView = (NestedScrollView) rootView.findViewById(R.id.scroll_view);
        setScrollableContentView(inflater, scrollView, savedInstanceState);
    }

    /**
     * Inflate the fragment's content into the scroll view.
     */
    public abstract void setScrollableContentView(LayoutInflater inflater, ViewGroup parent, @Nullable Bundle savedInstanceState);

}
