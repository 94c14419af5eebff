// Stand-in for Couchbase Lite 1.x QueryOptions: the defaults, i.e. all documents.
package com.couchbase.lite;

public class QueryOptions {
}
