// Stand-in for the Gimbal SDK's PlaceManager: the one place monitor; while it is monitoring, visits and
// sightings handed in by the radio's part (visitStarted, visitEnded, beaconSighted) reach its listeners.
package com.gimbal.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlaceManager {

    private static final PlaceManager INSTANCE = new PlaceManager();

    private final List<PlaceEventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean monitoring;

    private PlaceManager() {
    }

    public static PlaceManager getInstance() {
        return INSTANCE;
    }

    public void addListener(PlaceEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PlaceEventListener listener) {
        listeners.remove(listener);
    }

    public void startMonitoring() {
        monitoring = true;
    }

    public void stopMonitoring() {
        monitoring = false;
    }

    public boolean isMonitoring() {
        return monitoring;
    }

    /** The radio's part: an arrival at a place. Returns how many listeners it reached. */
    public int visitStarted(Visit visit) {
        if (!monitoring) return 0;
        int reached = 0;
        for (PlaceEventListener listener : listeners) {
            listener.onVisitStart(visit);
            reached++;
        }
        return reached;
    }

    /** The radio's part: a departure from a place. Returns how many listeners it reached. */
    public int visitEnded(Visit visit) {
        if (!monitoring) return 0;
        int reached = 0;
        for (PlaceEventListener listener : listeners) {
            listener.onVisitEnd(visit);
            reached++;
        }
        return reached;
    }

    /** The radio's part: a sighting with the visits it belongs to. Returns how many listeners it reached. */
    public int beaconSighted(BeaconSighting sighting, List<Visit> visits) {
        if (!monitoring) return 0;
        int reached = 0;
        for (PlaceEventListener listener : listeners) {
            listener.onBeaconSighting(sighting, visits);
            reached++;
        }
        return reached;
    }
}
