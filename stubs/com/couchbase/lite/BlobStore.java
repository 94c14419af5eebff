// Stand-in for Couchbase Lite 1.x BlobStore: only its path (attachments are never written).
package com.couchbase.lite;

public class BlobStore {

    private final String path;

    BlobStore(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
