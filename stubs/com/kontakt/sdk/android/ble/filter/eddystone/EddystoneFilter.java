// Stand-in for the Kontakt SDK's EddystoneFilter: decides whether a discovered Eddystone beacon is reported.
package com.kontakt.sdk.android.ble.filter.eddystone;

import com.kontakt.sdk.android.common.profile.IEddystoneDevice;

public interface EddystoneFilter {

    boolean apply(IEddystoneDevice device);
}
