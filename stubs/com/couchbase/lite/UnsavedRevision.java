// Stand-in for Couchbase Lite 1.x UnsavedRevision: the properties a document update will save.
package com.couchbase.lite;

import java.util.Map;

public class UnsavedRevision {

    Map<String, Object> properties;

    UnsavedRevision(Map<String, Object> properties) {
        this.properties = properties;
    }

    /** Replaces all user properties. */
    public void setUserProperties(Map<String, Object> properties) {
        this.properties = properties;
    }
}
