// Stand-in for the Kontakt SDK's OnServiceReadyListener: told when the proximity service is ready.
package com.kontakt.sdk.android.ble.connection;

public interface OnServiceReadyListener {

    void onServiceReady();
}
