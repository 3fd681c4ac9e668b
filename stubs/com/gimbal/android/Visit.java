// Stand-in for the Gimbal SDK's Visit: a stay at a place, from arrival to departure (0 while still there).
package com.gimbal.android;

public class Visit {

    private final Place place;
    private final long arrivalTimeInMillis;
    private final long departureTimeInMillis;

    public Visit(Place place, long arrivalTimeInMillis, long departureTimeInMillis) {
        this.place = place;
        this.arrivalTimeInMillis = arrivalTimeInMillis;
        this.departureTimeInMillis = departureTimeInMillis;
    }

    public Place getPlace() {
        return place;
    }

    public long getArrivalTimeInMillis() {
        return arrivalTimeInMillis;
    }

    public long getDepartureTimeInMillis() {
        return departureTimeInMillis;
    }
}
