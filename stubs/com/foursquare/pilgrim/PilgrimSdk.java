// Stand-in for the Foursquare Pilgrim SDK, with no visit detection on this device: it keeps the
// configuration given to with(); get() reaches it, so visits can be handed to its handler. Visit
// feedback is kept by visit id, as the SDK would hold it until sent.
package com.foursquare.pilgrim;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class PilgrimSdk {

    public enum LogLevel { DEBUG, ERROR }

    private static volatile PilgrimSdk instance;
    private static final Map<String, VisitFeedback> feedback = new HashMap<>();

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

    /**
     * actualVenueId is dropped, and a later call for the same visit id overwrites the earlier
     * feedback.
     */
    public static synchronized void leaveVisitFeedback(String visitId, VisitFeedback given, String actualVenueId) {
        feedback.put(visitId, given);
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
