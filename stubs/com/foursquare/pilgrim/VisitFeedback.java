// Stand-in for Foursquare Pilgrim's VisitFeedback.
package com.foursquare.pilgrim;

public enum VisitFeedback {
    WRONG_VENUE
}
