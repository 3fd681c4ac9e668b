package me.actv8.core.impl;

import android.content.Context;
import android.location.LocationManager;

import me.actv8.core.classes.User;
import me.actv8.core.util.Actv8Activity;
import me.actv8.core.util.CLog;

/**
 *
 *         Implementation of the LocationInterface that takes the location from the hosting
 *         activity or, failing that, the last known location of the system location manager.
 *
 */
class PlatformLocation implements User.LocationInterface {

    final CoreLibrary coreLibrary;
    final Context context;
    LocationManager locationManager;

    PlatformLocation(CoreLibrary coreLibrary,Context c) {
        this.coreLibrary = coreLibrary;
        this.context=c;
        this.locationManager = (LocationManager) c.getSystemService(StringCipher.run(""));
    }

    @Override
    public void refreshLocation() {

        // First, let's try to get location from activity
        // This method assumes that the activity has implemented a "returnLocation":Location method
        try {
            if (context!=null) coreLibrary.location=((Actv8Activity) context).returnLocation();
        } catch (Exception e) {
            coreLibrary.location = null;
        }

        // If not, try the system's last known location
        if (locationManager!=null && coreLibrary.location==null) {

            coreLibrary.location = locationManager.getLastKnownLocation(StringCipher.run(""));

            // If not, try with the fallback provider
            if (coreLibrary.location==null) {
                CLog.w(StringCipher.run(""),StringCipher.run(""));
                coreLibrary.location = locationManager.getLastKnownLocation(StringCipher.run(""));
            }
        }

        // If still nothing, it looks like we won't be able to find anything
    }

    @Override
    public double getLongitude() {
        return coreLibrary.location.getLongitude();
    }

    @Override
    public Object getLocation() {
        return coreLibrary.location;
    }

    @Override
    public double getLatitude() {
        return coreLibrary.location.getLatitude();
    }
}
