// Stand-in for Foursquare Pilgrim's CurrentPlace: the venue of a visit.
package com.foursquare.pilgrim;

import com.foursquare.api.types.Venue;

public class CurrentPlace {

    private final String pilgrimVisitId;
    private final Venue venue;

    public CurrentPlace(String pilgrimVisitId, Venue venue) {
        this.pilgrimVisitId = pilgrimVisitId;
        this.venue = venue;
    }

    public String getPilgrimVisitId() {
        return pilgrimVisitId;
    }

    public Venue getVenue() {
        return venue;
    }
}
