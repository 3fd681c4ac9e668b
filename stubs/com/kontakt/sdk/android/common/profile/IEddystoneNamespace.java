// Stand-in for the Kontakt SDK's IEddystoneNamespace: the namespace a discovered Eddystone beacon belongs to.
package com.kontakt.sdk.android.common.profile;

public interface IEddystoneNamespace {

    String getNamespace();
}
