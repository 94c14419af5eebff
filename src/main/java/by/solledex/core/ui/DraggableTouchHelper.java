package by.solledex.core.ui;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Lets rows be dragged up and down after a long press. Each single step of a drag reaches the
 * adapter's swap, which moves the item and notifies the list itself. Rows cannot be swiped away.
 */
public class DraggableTouchHelper extends ItemTouchHelper.Callback {

    private final DraggableAdapter adapter;

    public DraggableTouchHelper(DraggableAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag up and down only; the swipe flags of 0 turn swiping off.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        adapter.swap(from.getAdapterPosition(), to.getAdapterPosition());
        // True tells ItemTouchHelper the move was made, so the drag carries on from the new
        // position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Swiping is not enabled by getMovementFlags.
    }
}
