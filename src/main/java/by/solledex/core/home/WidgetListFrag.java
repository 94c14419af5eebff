/*
 * Gives a widget a list: the content area gets a RecyclerView with a
 * NonScrollableLinearLayoutManager and a spacing decoration, exposed through recyclerView for
 * subclasses.
 */
package by.solledex.core.home;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import by.solledex.core.R;
import by.solledex.core.ui.NonScrollableLinearLayoutManager;
import by.solledex.core.ui.SpacingItemDecoration;

public abstract class WidgetListFrag extends WidgetFrag {
    public RecyclerView recyclerView;

    /**
     * Subclasses that override this must call super before using recyclerView, which is only set
     * here.
     */
    @CallSuper
    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_widget_list, container);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new NonScrollableLinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new SpacingItemDecoration(getContext(), 16));
    }
}
