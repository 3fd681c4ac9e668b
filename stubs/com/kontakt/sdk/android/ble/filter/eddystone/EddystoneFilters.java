// Stand-in for the Kontakt SDK's EddystoneFilters: makes Eddystone filters.
package com.kontakt.sdk.android.ble.filter.eddystone;

public final class EddystoneFilters {

    private EddystoneFilters() {
    }

    /** A filter passing the beacons of the given namespace (hex case ignored). */
    public static EddystoneFilter newNamespaceFilter(String namespace) {
        return device -> namespace != null && namespace.equalsIgnoreCase(device.getNamespace());
    }
}
