// Stand-in for the Gimbal SDK's Gimbal entry point: takes the API key; no account is checked here.
package com.gimbal.android;

import android.app.Application;

public final class Gimbal {

    private Gimbal() {
    }

    /** Nothing to register without the Gimbal servers. */
    public static void setApiKey(Application application, String apiKey) {
    }
}
