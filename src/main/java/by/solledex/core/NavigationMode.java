/*
 * Toolbar navigation styles; BaseFrag starts every fragment at HAMBURGER.
 */
package by.solledex.core;

public enum NavigationMode {
    HAMBURGER, BACK, NONE, PIN
}
