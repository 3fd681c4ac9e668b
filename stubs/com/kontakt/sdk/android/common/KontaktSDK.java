// Stand-in for the Kontakt SDK's KontaktSDK: takes the API key; no account is checked here.
package com.kontakt.sdk.android.common;

public final class KontaktSDK {

    private KontaktSDK() {
    }

    /** Nothing to register without the Kontakt servers. */
    public static void initialize(String apiKey) {
    }
}
