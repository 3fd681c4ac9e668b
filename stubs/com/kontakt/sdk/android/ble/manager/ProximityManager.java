// Stand-in for the Kontakt SDK's ProximityManager: connects to the proximity service and scans for
// Eddystone beacons. The radio's part calls serviceReady() once connected and discover() per beacon.
package com.kontakt.sdk.android.ble.manager;

import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;
import com.kontakt.sdk.android.ble.filter.eddystone.EddystoneFilter;
import com.kontakt.sdk.android.ble.manager.listeners.EddystoneListener;
import com.kontakt.sdk.android.common.profile.IEddystoneDevice;

import java.util.ArrayList;
import java.util.List;

public class ProximityManager {

    /** The filters set through filters(). */
    public class Filters {

        public Filters eddystoneFilters(List<EddystoneFilter> filters) {
            eddystoneFilters = filters == null ? new ArrayList<>() : new ArrayList<>(filters);
            return this;
        }
    }

    private EddystoneListener eddystoneListener;
    private List<EddystoneFilter> eddystoneFilters = new ArrayList<>();
    private OnServiceReadyListener readyListener;
    private boolean connected;
    private boolean scanning;

    ProximityManager() {
    }

    public void setEddystoneListener(EddystoneListener listener) {
        eddystoneListener = listener;
    }

    public Filters filters() {
        return new Filters();
    }

    public void connect(OnServiceReadyListener listener) {
        readyListener = listener;
        connected = true;
    }

    public void startScanning() {
        scanning = connected;
    }

    public void stopScanning() {
        scanning = false;
    }

    public void disconnect() {
        scanning = false;
        connected = false;
        readyListener = null;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isScanning() {
        return scanning;
    }

    public List<EddystoneFilter> getEddystoneFilters() {
        return new ArrayList<>(eddystoneFilters);
    }

    /** The radio's part: the proximity service is ready; tells the connect() listener. */
    public void serviceReady() {
        if (connected && readyListener != null) {
            readyListener.onServiceReady();
        }
    }

    /**
     * The radio's part: a beacon was heard. It reaches the Eddystone listener while scanning if it
     * passes a filter (or no filter is set). Returns whether it was delivered.
     */
    public boolean discover(IEddystoneDevice device) {
        if (!scanning || eddystoneListener == null) return false;
        boolean passes = eddystoneFilters.isEmpty();
        for (EddystoneFilter filter : eddystoneFilters) {
            passes |= filter.apply(device);
        }
        if (!passes) return false;
        eddystoneListener.onEddystoneDiscovered(device, device::getNamespace);
        return true;
    }
}
