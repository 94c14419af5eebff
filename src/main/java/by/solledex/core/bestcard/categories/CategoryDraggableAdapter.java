package by.solledex.core.bestcard.categories;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import by.solledex.core.R;
import by.solledex.core.ui.DraggableAdapter;

import java.util.Collections;

/**
 * Reordering by drag changes the adapter's list in place and reports each swap to the listener,
 * which keeps the model order in step.
 */
public class CategoryDraggableAdapter extends CategoryAdapter implements DraggableAdapter  {

    interface OnCategorySwapListener {
        void onCategorySwap(int firstPosition, int secondPosition);
    }

    private OnCategorySwapListener swapListener;


    public CategoryDraggableAdapter(OnCategoryClickListener clickListener,
            OnCategorySwapListener swapListener)
    {
        super(clickListener);
        this.swapListener = swapListener;
    }

    // Inflate the draggable list item layout (with content section), and then get the content section and inflate the category list item layout into it.
    @Override
    public CategoryAdapter.VHItem onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.list_item_draggable, parent, false);
        ViewGroup content =  (ViewGroup) v.findViewById(R.id.draggable_item_content);
        // Attaches to the content section itself (no third argument), so the category row sits
        // inside the drag frame.
        inflater.inflate(R.layout.list_item_category, content);

        return new CategoryAdapter.VHItem(v);
    }

    // Allow for UI updates to get swapped
    @Override
    public void swap(int position1, int position2)
    {
        // UI update
        Collections.swap(getCategories(), position1, position2);
        // The list must be swapped before notifyItemMoved so the rebinding reads the new order.
        notifyItemMoved(position1, position2);

        // Update position in model
        swapListener.onCategorySwap(position1, position2);
    }
}
