// Stand-in for Google Play Services GoogleApiClient: a handle that is connected between connect()
// and disconnect().
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    private volatile boolean connected;

    GoogleApiClient() {
    }

    /**
     * Connects at once in this stub, whereas in Play Services connect() is asynchronous.
     */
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

        private int apis;

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            apis++;
            return this;
        }

        public GoogleApiClient build() {
            if (apis == 0) {
                throw new IllegalStateException("must call addApi() to add at least one API");
            }
            return new GoogleApiClient();
        }
    }
}
