/*
 * A HashMap from String keys to String values, with no behavior of its own.
 */
package by.solledex.core.other;

import java.util.HashMap;

public class MappedPairs extends HashMap<String, String> {

}
