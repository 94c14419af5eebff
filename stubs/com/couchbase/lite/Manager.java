// Stand-in for Couchbase Lite 1.x Manager: opens named databases under the context's files dir.
package com.couchbase.lite;

import java.io.File;
import java.io.IOException;

public class Manager {

    public static final ManagerOptions DEFAULT_OPTIONS = new ManagerOptions();

    private final File dir;

    public Manager(Context context, ManagerOptions options) throws IOException {
        dir = context.getFilesDir();
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
    }

    /**
     * Does nothing in this stub; Couchbase Lite sets the log level.
     */
    public static void enableLogging(String tag, int level) {
    }

    /** Opens the named database, creating it if absent. */
    public Database getDatabase(String name) throws CouchbaseLiteException {
        return new Database(dir, name);
    }
}
