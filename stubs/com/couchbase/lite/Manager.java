// Stand-in for Couchbase Lite 1.x Manager: opens named databases under the context's files dir.
package com.couchbase.lite;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Manager {

    public static final ManagerOptions DEFAULT_OPTIONS = new ManagerOptions();

    private final File dir;
    private final Map<String, Database> databases = new HashMap<>();

    public Manager(Context context, ManagerOptions options) throws IOException {
        dir = context.getFilesDir();
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
    }

    public static void enableLogging(String tag, int level) {
    }

    /** Opens the named database, creating it if absent; the same name gives the same instance. */
    public synchronized Database getDatabase(String name) throws CouchbaseLiteException {
        Database db = databases.get(name);
        if (db == null) {
            db = new Database(dir, name);
            databases.put(name, db);
        }
        return db;
    }
}
