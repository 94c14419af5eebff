// Stand-in for Couchbase Lite 1.x Document: a handle on one id of a Database.
package com.couchbase.lite;

import java.util.Map;

public class Document {

    public interface DocumentUpdater {
        /** Returns true to save the revision. */
        boolean update(UnsavedRevision newRevision);
    }

    private final Database database;
    private final String id;

    Document(Database database, String id) {
        this.database = database;
        this.id = id;
    }

    /** The saved properties, or null when the document has none. */
    public Map<String, Object> getUserProperties() {
        return database.read(id);
    }

    /**
     * Returns void here; Couchbase Lite returns the saved revision.
     */
    public void update(DocumentUpdater updater) throws CouchbaseLiteException {
        synchronized (database) {
            UnsavedRevision revision = new UnsavedRevision(getUserProperties());
            if (updater.update(revision)) database.write(id, revision.properties);
        }
    }

    /** Removes the document for good, leaving no trace. */
    public void purge() throws CouchbaseLiteException {
        database.write(id, null);
    }
}
