/*
 * Contract for list adapters whose items can be reordered by swapping two positions.
 */
package by.solledex.core.ui;

public interface DraggableAdapter {

    void swap(int fromPosition, int toPosition);
}
