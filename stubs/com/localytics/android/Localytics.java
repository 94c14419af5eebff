// Stand-in for the Localytics analytics SDK: events, screens and the customer id go nowhere.
package com.localytics.android;

import java.util.Map;

public final class Localytics {

    private Localytics() {
    }

    public static void tagEvent(String event) {
    }

    public static void tagEvent(String event, Map<String, String> attributes) {
    }

    public static void tagScreen(String screen) {
    }

    public static void setCustomerId(String customerId) {
    }

    public static void upload() {
    }
}
