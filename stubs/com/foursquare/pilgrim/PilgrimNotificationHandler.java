// Stand-in for Foursquare Pilgrim's PilgrimNotificationHandler: what the app does on a visit.
package com.foursquare.pilgrim;

import android.content.Context;

public abstract class PilgrimNotificationHandler {

    public abstract void handlePlaceNotification(Context context, PilgrimSdkPlaceNotification notification);

    public abstract void handleNearbyNotification(Context context, PilgrimSdkNearbyNotification notification);
}
