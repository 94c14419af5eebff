// Stand-in for Couchbase Lite 1.x AndroidContext: databases live in the app's files dir.
package com.couchbase.lite.android;

import java.io.File;

public class AndroidContext implements com.couchbase.lite.Context {

    private final android.content.Context context;

    public AndroidContext(android.content.Context context) {
        this.context = context;
    }

    @Override
    public File getFilesDir() {
        return context.getFilesDir();
    }
}
