// Stand-in for the Kontakt SDK's EddystoneListener: told of discovered Eddystone beacons.
package com.kontakt.sdk.android.ble.manager.listeners;

import com.kontakt.sdk.android.common.profile.IEddystoneDevice;
import com.kontakt.sdk.android.common.profile.IEddystoneNamespace;

public interface EddystoneListener {

    void onEddystoneDiscovered(IEddystoneDevice eddystone, IEddystoneNamespace namespace);
}
