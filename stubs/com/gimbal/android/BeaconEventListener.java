// Stand-in for the Gimbal SDK's BeaconEventListener: a class whose sighting callback does nothing until overridden.
package com.gimbal.android;

public class BeaconEventListener {

    public void onBeaconSighting(BeaconSighting sighting) {
    }
}
