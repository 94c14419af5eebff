// Stand-in for Google Play Services Status: the outcome of a call.
package com.google.android.gms.common.api;

public final class Status {
}
