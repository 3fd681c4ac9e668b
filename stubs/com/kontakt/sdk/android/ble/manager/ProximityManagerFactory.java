// Stand-in for the Kontakt SDK's ProximityManagerFactory: makes proximity managers and
// remembers the last one, so the radio's part (and a test) can reach it.
package com.kontakt.sdk.android.ble.manager;

import android.content.Context;

public final class ProximityManagerFactory {

    private static ProximityManager last;

    private ProximityManagerFactory() {
    }

    public static ProximityManager create(Context context) {
        last = new ProximityManager();
        return last;
    }

    public static ProximityManager getLastCreated() {
        return last;
    }
}
