/*
 * TRANSITION matches no case in BaseFrag.setViewMode, so all three panels are hidden.
 */
package by.solledex.core;

public enum ViewMode {
    NORMAL, LOADING, EMPTY, TRANSITION
}
