/*
 * Empty marker interface with no methods; Couchbase implements it.
 */
package by.solledex.core.datastore;

public interface Database {
}
