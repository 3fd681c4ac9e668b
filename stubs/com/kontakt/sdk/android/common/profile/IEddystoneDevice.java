// Stand-in for the Kontakt SDK's IEddystoneDevice: an Eddystone beacon, with its namespace and instance ids.
package com.kontakt.sdk.android.common.profile;

public interface IEddystoneDevice {

    String getNamespace();

    String getInstanceId();
}
