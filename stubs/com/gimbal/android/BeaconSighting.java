// Stand-in for the Gimbal SDK's BeaconSighting: one reception of a beacon, with its signal strength and time.
package com.gimbal.android;

public class BeaconSighting {

    private final Beacon beacon;
    private final int rssi;
    private final long timeInMillis;

    public BeaconSighting(Beacon beacon, int rssi, long timeInMillis) {
        this.beacon = beacon;
        this.rssi = rssi;
        this.timeInMillis = timeInMillis;
    }

    public Beacon getBeacon() {
        return beacon;
    }

    public int getRSSI() {
        return rssi;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }
}
