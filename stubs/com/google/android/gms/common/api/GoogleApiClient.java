// Stand-in for Google Play Services GoogleApiClient: a handle that is connected between connect()
// and disconnect().
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    private volatile boolean connected;

    GoogleApiClient() {
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return false;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
