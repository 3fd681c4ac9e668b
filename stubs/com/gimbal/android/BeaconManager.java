// Stand-in for the Gimbal SDK's BeaconManager: holds beacon listeners; while it is listening,
// sightings handed in by the radio's part (deliverSighting) reach them.
package com.gimbal.android;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class BeaconManager {

    private static final Set<BeaconManager> LISTENING = new CopyOnWriteArraySet<>();

    private final List<BeaconEventListener> listeners = new ArrayList<>();

    public BeaconManager() {
    }

    public void addListener(BeaconEventListener listener) {
        listeners.add(listener);
    }

    public void startListening() {
        LISTENING.add(this);
    }

    public void stopListening() {
        LISTENING.remove(this);
    }

    public boolean isListening() {
        return LISTENING.contains(this);
    }

    /**
     * The radio's part: hands a sighting to the listeners of every listening manager.
     * Returns how many listeners it reached.
     */
    public static int deliverSighting(BeaconSighting sighting) {
        int reached = 0;
        for (BeaconManager manager : LISTENING) {
            for (BeaconEventListener listener : new ArrayList<>(manager.listeners)) {
                listener.onBeaconSighting(sighting);
                reached++;
            }
        }
        return reached;
    }
}
