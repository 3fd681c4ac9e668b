// Stand-in for the Gimbal SDK's Beacon: a sighted beacon, known by its identifier.
package com.gimbal.android;

public class Beacon {

    private final String identifier;

    public Beacon(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
