// Stand-in for the Gimbal SDK's PlaceEventListener: callbacks for place visits and beacon sightings.
package com.gimbal.android;

import java.util.List;

public class PlaceEventListener {

    public void onVisitStart(Visit visit) {
    }

    public void onVisitEnd(Visit visit) {
    }

    public void onBeaconSighting(BeaconSighting sighting, List<Visit> visits) {
    }
}
