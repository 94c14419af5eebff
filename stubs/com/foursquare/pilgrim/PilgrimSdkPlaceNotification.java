// Stand-in for Foursquare Pilgrim's PilgrimSdkPlaceNotification: an arrival at a place.
package com.foursquare.pilgrim;

public class PilgrimSdkPlaceNotification {

    private final CurrentPlace currentPlace;

    public PilgrimSdkPlaceNotification(CurrentPlace currentPlace) {
        this.currentPlace = currentPlace;
    }

    public CurrentPlace getCurrentPlace() {
        return currentPlace;
    }
}
