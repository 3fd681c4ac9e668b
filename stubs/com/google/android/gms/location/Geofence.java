/*
 * Stand-in for Google Play services' Geofence: the type of a geofence list.
 */
package com.google.android.gms.location;

public interface Geofence {
}
