// Stand-in for Foursquare's Venue: a place's id and name.
package com.foursquare.api.types;

public class Venue {

    private final String id;
    private final String name;

    public Venue(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
