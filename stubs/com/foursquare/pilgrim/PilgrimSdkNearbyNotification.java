// Stand-in for Foursquare Pilgrim's PilgrimSdkNearbyNotification.
package com.foursquare.pilgrim;

public class PilgrimSdkNearbyNotification {
}
