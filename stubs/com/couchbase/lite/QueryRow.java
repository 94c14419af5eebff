// Stand-in for Couchbase Lite 1.x QueryRow: one row of an all-docs query.
package com.couchbase.lite;

public class QueryRow {

    private final String documentId;

    QueryRow(String documentId) {
        this.documentId = documentId;
    }

    public String getDocumentId() {
        return documentId;
    }
}
