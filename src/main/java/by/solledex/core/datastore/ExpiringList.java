/*
 * Holds an untyped list of strings with an expiry timestamp that defaults to 18 hours after
 * creation. New strings can be added at either end.
 */
package by.solledex.core.datastore;

import by.solledex.core.other.Util;

import java.util.ArrayList;
import java.util.List;

public class ExpiringList<E> {

    private ArrayList value = new ArrayList();
    private long expiry = Util.now() + (18 * 60 * 60 * 1000l);    // default to 18 hours

    public ExpiringList() {
    }

    public ExpiringList(long expiration, ArrayList list) {
        this.value = list;
        // use the list as the main value
        expiry = expiration;
    }

    public long getExpiry() {
        return this.expiry;
    }

    public int size() {
        // A null list passed to the constructor reports a size of 0 here.
        return (value == null ? 0 : value.size());
    }

    /**
     * Returns the backing list itself, so changes made by callers show up in this object.
     */
    public List<E> getList() {
        return value;
    }

    public Object get(int index) {
        // An empty list yields null instead of throwing, but a bad index on a non-empty list still
        // throws.
        return (!value.isEmpty() ? value.get(index) : null);
    }

    public void add(String value) {
        this.value.add(value);
    }

    public void addToFront(String value) {
        this.value.add(0, value);
    }
}
