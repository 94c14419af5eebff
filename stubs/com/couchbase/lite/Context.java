// Stand-in for Couchbase Lite 1.x Context: where the manager keeps its databases.
package com.couchbase.lite;

import java.io.File;

public interface Context {
    File getFilesDir();
}
