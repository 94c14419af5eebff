// Stand-in for Couchbase Lite 1.x ManagerOptions (defaults only).
package com.couchbase.lite;

public class ManagerOptions {
}
