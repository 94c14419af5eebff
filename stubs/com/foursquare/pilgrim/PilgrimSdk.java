// Stand-in for the Foursquare Pilgrim SDK, with no visit detection on this device: it keeps the
// configuration given to with(); get() reaches it, so visits can be handed to its handler.
package com.foursquare.pilgrim;

import android.content.Context;

public final class PilgrimSdk {

    public enum LogLevel { DEBUG, ERROR }

    private static volatile PilgrimSdk instance;

    private final Builder config;

    private PilgrimSdk(Builder config) {
        this.config = config;
    }

    public static void with(Builder builder) {
        instance = new PilgrimSdk(builder);
    }

    /** The SDK configured by with(), or null. */
    public static PilgrimSdk get() {
        return instance;
    }

    public PilgrimNotificationHandler getNotificationHandler() {
        return config.handler;
    }

    public static void start(Context context) {
    }

    public static void stop(Context context) {
    }

    public static void leaveVisitFeedback(String visitId, VisitFeedback feedback, String actualVenueId) {
    }

    public static class Builder {
        PilgrimNotificationHandler handler;

        public Builder(Context context) {
        }

        public Builder consumer(String key, String secret) {
            return this;
        }

        public Builder logLevel(LogLevel logLevel) {
            return this;
        }

        public Builder notificationHandler(PilgrimNotificationHandler handler) {
            this.handler = handler;
            return this;
        }
    }
}
